// Stand-in for ksoap2's Marshal interface (ksoap2 is not served here): reads and writes values of
// a class registered on a SoapSerializationEnvelope with addMapping.
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public interface Marshal {

    /** Called on the element's start tag; must read up to and including its end tag. */
    Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException;

    /** Writes the element content (start tag and type attribute are already written). */
    void writeInstance(XmlSerializer writer, Object instance) throws IOException;

    /** Registers this marshal on the envelope, normally with envelope.addMapping(...). */
    void register(SoapSerializationEnvelope envelope);
}
