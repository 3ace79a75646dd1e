// Stand-in for ksoap2's SoapObject (ksoap2 is not served here): a request operation or nested
// element (properties + attributes), or a reply element that had child elements (or none).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject extends AttributeContainer {

    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    /** Adds a nested object as a property named (and qualified) like the object itself. */
    public SoapObject addSoapObject(SoapObject soapObject) {
        PropertyInfo info = new PropertyInfo();
        info.setName(soapObject.getName());
        info.setNamespace(soapObject.getNamespace());
        info.setValue(soapObject);
        info.setType(SoapObject.class);
        properties.add(info);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    /** The value at that index; throws IndexOutOfBoundsException when out of range. */
    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    /** The value of the first property with that name; throws when there is none. */
    public Object getProperty(String name) {
        return propertyNamed(name).getValue();
    }

    /** The text of a primitive property, or "" when it is empty (or not text). */
    public String getPrimitivePropertyAsString(String name) {
        Object value = propertyNamed(name).getValue();
        if (value == null || value instanceof SoapObject) {
            return "";
        }
        return value.toString();
    }

    PropertyInfo getPropertyInfo(int index) {
        return properties.get(index);
    }

    private PropertyInfo propertyNamed(String name) {
        for (PropertyInfo info : properties) {
            if (name.equals(info.getName())) {
                return info;
            }
        }
        throw new RuntimeException("illegal property: " + name);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (PropertyInfo info : properties) {
            text.append(info.getName()).append('=').append(info.getValue()).append("; ");
        }
        return text.append('}').toString();
    }
}
