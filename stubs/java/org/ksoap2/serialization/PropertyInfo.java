// Stand-in for ksoap2's PropertyInfo (ksoap2 is not served here): one named parameter or reply
// property, with its value and the type the caller declared for it.
package org.ksoap2.serialization;

public class PropertyInfo {

    private String name;
    private String namespace;
    private Object value;
    private Object type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Element namespace; null writes the element unqualified. */
    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** The declared type, usually a Class (e.g. String.class, int.class). */
    public Object getType() {
        return type;
    }

    public void setType(Object type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return name + " : " + value;
    }
}
