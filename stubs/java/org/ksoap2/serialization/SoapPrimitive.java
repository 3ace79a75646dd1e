// Stand-in for ksoap2's SoapPrimitive (ksoap2 is not served here): a reply element that held
// text; toString() gives that text.
package org.ksoap2.serialization;

public class SoapPrimitive extends AttributeContainer {

    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
