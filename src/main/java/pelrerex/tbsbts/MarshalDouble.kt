/*
 * Lets a ksoap2 envelope carry Double values as xsd:double. Once register adds the mapping, the
 * envelope uses readInstance to parse an element's text and writeInstance to write a value as
 * text.
 */
package pelrerex.tbsbts

import org.ksoap2.serialization.Marshal
import org.ksoap2.serialization.PropertyInfo
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

/**
 * Maps xsd:double to Double, so the prices sent with SeatConfirm can be written and read.
 */
class MarshalDouble : Marshal {

    override fun readInstance(parser: XmlPullParser, namespace: String?, name: String?, expected: PropertyInfo?): Any {
        // A blank or non-numeric element throws NumberFormatException here.
        return parser.nextText().toDouble()
    }

    override fun writeInstance(writer: XmlSerializer, instance: Any) {
        writer.text(instance.toString())
    }

    override fun register(cm: SoapSerializationEnvelope) {
        cm.addMapping("http://www.w3.org/2001/XMLSchema", "double", Double::class.javaObjectType, this)
    }
}
