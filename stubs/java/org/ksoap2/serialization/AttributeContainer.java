// Stand-in for ksoap2's attribute holder (ksoap2 is not served here): the XML attributes of a
// SoapObject or SoapPrimitive, written on requests and kept from replies.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class AttributeContainer {

    private final List<String> attributeNames = new ArrayList<>();
    private final List<Object> attributeValues = new ArrayList<>();

    /** Adds (or replaces) an attribute; the value is written with toString(). */
    public void addAttribute(String name, Object value) {
        int index = attributeNames.indexOf(name);
        if (index >= 0) {
            attributeValues.set(index, value);
        } else {
            attributeNames.add(name);
            attributeValues.add(value);
        }
    }

    /** The attribute's value (a String for replies); throws when there is no such attribute. */
    public Object getAttribute(String name) {
        int index = attributeNames.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal attribute: " + name);
        }
        return attributeValues.get(index);
    }

    public int getAttributeCount() {
        return attributeNames.size();
    }

    String getAttributeName(int index) {
        return attributeNames.get(index);
    }

    Object getAttributeValue(int index) {
        return attributeValues.get(index);
    }
}
