// Stand-in for ksoap2's SoapPrimitive (ksoap2 is not served here): a reply element that held
// text; toString() gives that text.
package org.ksoap2.serialization;

public class SoapPrimitive extends AttributeContainer {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
