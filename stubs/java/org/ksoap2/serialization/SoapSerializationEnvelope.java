// Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is not served here), written from the
// app's callers and the SOAP wire format: writes a SoapObject request
// (parameters with or without i:type, nested objects, attributes, registered Marshals) and reads
// the reply into SoapObjects / SoapPrimitives; getResponse() gives the result.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET style: the operation element carries its namespace as a default xmlns. */
    public boolean dotNet;

    /** When true, i:type is written only where the value's class differs from the declared type. */
    public boolean implicitTypes;

    private final List<Mapping> mappings = new ArrayList<>();
    private Object faultBody;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** Values of class type are written (and xsi-typed replies read) by marshal as namespace:name. */
    public void addMapping(String namespace, String name, Class type, Marshal marshal) {
        mappings.add(new Mapping(namespace, name, type, marshal));
    }

    /**
     * The result: the only child of the reply's body element, null when it has none, or a Vector
     * of the children when it has several. Throws when the reply was a SOAP Fault.
     */
    public Object getResponse() throws IOException {
        if (bodyIn != null && bodyIn == faultBody) {
            throw new IOException("SOAP Fault: " + childText(bodyIn, "faultcode") + ": " + childText(bodyIn, "faultstring"));
        }
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject body = (SoapObject) bodyIn;
        int count = body.getPropertyCount();
        if (count == 0) {
            return null;
        }
        if (count == 1) {
            return body.getProperty(0);
        }
        Vector<Object> all = new Vector<>();
        for (int i = 0; i < count; i++) {
            all.add(body.getProperty(i));
        }
        return all;
    }

    // ---- writing ----

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        if (!(bodyOut instanceof SoapObject)) {
            throw new IOException("no SoapObject to send (setOutputSoapObject)");
        }
        SoapObject request = (SoapObject) bodyOut;
        String namespace = request.getNamespace() == null ? "" : request.getNamespace();
        if (dotNet) {
            writer.startTag("", request.getName());
            writer.attribute("", "xmlns", namespace);
        } else {
            writer.startTag(namespace, request.getName());
        }
        writer.attribute("", "id", "o0");
        writer.attribute(ENC, "root", "1");
        writeContent(writer, request);
        if (dotNet) {
            writer.endTag("", request.getName());
        } else {
            writer.endTag(namespace, request.getName());
        }
    }

    private void writeContent(XmlSerializer writer, SoapObject object) throws IOException {
        for (int i = 0; i < object.getAttributeCount(); i++) {
            Object value = object.getAttributeValue(i);
            writer.attribute("", object.getAttributeName(i), value == null ? "" : value.toString());
        }
        for (int i = 0; i < object.getPropertyCount(); i++) {
            writeProperty(writer, object.getPropertyInfo(i));
        }
    }

    private void writeProperty(XmlSerializer writer, PropertyInfo info) throws IOException {
        String namespace = info.getNamespace() == null ? "" : info.getNamespace();
        String name = info.getName();
        Object value = info.getValue();

        if (value instanceof SoapObject) {
            writer.startTag(namespace, name);
            writeContent(writer, (SoapObject) value);
            writer.endTag(namespace, name);
            return;
        }

        Mapping mapping = mappingFor(value.getClass());
        String typeNamespace;
        String typeName;
        if (mapping != null) {
            typeNamespace = mapping.namespace;
            typeName = mapping.name;
        } else if (value instanceof String) {
            typeNamespace = XSD;
            typeName = "string";
        } else if (value instanceof Integer) {
            typeNamespace = XSD;
            typeName = "int";
        } else {
            throw new RuntimeException("Cannot serialize: " + value + " (" + value.getClass().getName() + ")");
        }

        boolean typed = !implicitTypes || (info.getType() != null && info.getType() != value.getClass());
        // Bind the type's prefix before the start tag (a new binding cannot be added after it).
        String typePrefix = typed ? writer.getPrefix(typeNamespace, true) : null;
        writer.startTag(namespace, name);
        if (typed) {
            writer.attribute(XSI, "type", typePrefix + ":" + typeName);
        }
        if (mapping != null) {
            mapping.marshal.writeInstance(writer, value);
        } else {
            writer.text(value.toString());
        }
        writer.endTag(namespace, name);
    }

    private Mapping mappingFor(Class<?> type) {
        Class<?> wanted = boxed(type);
        for (Mapping mapping : mappings) {
            if (boxed(mapping.type) == wanted) {
                return mapping;
            }
        }
        return null;
    }

    private static Class<?> boxed(Class<?> type) {
        if (type == double.class) return Double.class;
        if (type == int.class) return Integer.class;
        return type;
    }

    // ---- reading ----

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean fault = ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName());
        bodyIn = readElement(parser);
        faultBody = fault ? bodyIn : null;
    }

    /**
     * Reads the element the parser is on (through its end tag): an xsi:type
     * with a registered Marshal is read by it; child elements give a SoapObject (one property
     * per child, in order); text alone gives a SoapPrimitive; nothing gives an empty SoapObject.
     * The element's attributes are kept on the result.
     */
    private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();

        String typeName = null;
        String xsiType = parser.getAttributeValue(XSI, "type");
        if (xsiType != null) {
            int colon = xsiType.indexOf(':');
            typeName = xsiType.substring(colon + 1);
            String typeNamespace = parser.getNamespace(colon < 0 ? null : xsiType.substring(0, colon));
            for (Mapping mapping : mappings) {
                if (mapping.name.equals(typeName) && mapping.namespace.equals(typeNamespace)) {
                    PropertyInfo expected = new PropertyInfo();
                    expected.setName(name);
                    expected.setNamespace(namespace);
                    expected.setType(mapping.type);
                    return mapping.marshal.readInstance(parser, namespace, name, expected);
                }
            }
        }

        List<String> attributeNames = new ArrayList<>();
        List<String> attributeValues = new ArrayList<>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (!XSI.equals(parser.getAttributeNamespace(i))) {
                attributeNames.add(parser.getAttributeName(i));
                attributeValues.add(parser.getAttributeValue(i));
            }
        }

        StringBuilder text = new StringBuilder();
        List<PropertyInfo> children = new ArrayList<>();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                PropertyInfo child = new PropertyInfo();
                child.setName(parser.getName());
                child.setNamespace(parser.getNamespace());
                child.setValue(readElement(parser));
                children.add(child);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                break;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }

        AttributeContainer result;
        if (children.isEmpty() && text.length() > 0) {
            result = new SoapPrimitive(text.toString());
        } else {
            SoapObject object = new SoapObject(namespace, typeName == null ? "anyType" : typeName);
            for (PropertyInfo child : children) {
                object.addProperty(child);
            }
            result = object;
        }
        for (int i = 0; i < attributeNames.size(); i++) {
            result.addAttribute(attributeNames.get(i), attributeValues.get(i));
        }
        return result;
    }

    private static String childText(Object element, String name) {
        if (element instanceof SoapObject) {
            SoapObject object = (SoapObject) element;
            for (int i = 0; i < object.getPropertyCount(); i++) {
                if (name.equals(object.getPropertyInfo(i).getName())) {
                    return String.valueOf(object.getProperty(i));
                }
            }
        }
        return "";
    }

    private static final class Mapping {
        final String namespace;
        final String name;
        final Class<?> type;
        final Marshal marshal;

        Mapping(String namespace, String name, Class<?> type, Marshal marshal) {
            this.namespace = namespace == null ? "" : namespace;
            this.name = name;
            this.type = type;
            this.marshal = marshal;
        }
    }
}
