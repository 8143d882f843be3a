package com.prinorel.core.network.responses.podcasts.soundcloud

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import java.io.IOException

// TikXml resolves adapters by the "<Class>$$TypeAdapter" name
class `Enclosure$$TypeAdapter` : TypeAdapter<Enclosure> {

    override fun fromXml(reader: XmlReader, config: TikXmlConfig): Enclosure {
        var url: String? = null
        // Only url is mapped; any other attribute fails in strict mode (xmlns declarations excepted)
        // and is skipped otherwise.
        while (reader.hasAttribute()) {
            val name = reader.nextAttributeName()
            if (name == "url") {
                url = reader.nextAttributeValue()
            } else if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                throw IOException("Could not map the xml attribute with the name '" + name + "' at path " + reader.path + " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
            } else {
                reader.skipAttributeValue()
            }
        }

        // The element is normally empty; children or text fail in strict mode and are skipped
        // otherwise.
        while (true) {
            if (reader.hasElement()) {
                reader.beginElement()
                val childElementTagName = reader.nextElementName()
                if (config.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element with the tag name <" + childElementTagName + "> at path '" + reader.path + "' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.skipRemainingElement()
                }
            } else if (reader.hasTextContent()) {
                if (config.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element's text content at path '" + reader.path + " to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.skipTextContent()
                }
            } else {
                break
            }
        }
        return Enclosure(url)
    }

    override fun toXml(writer: XmlWriter, config: TikXmlConfig, value: Enclosure?, elementName: String?) {
        // A null value writes nothing; a null url writes the element without the attribute.
        if (value != null) {
            writer.beginElement(elementName ?: "enclosure")
            if (value.url != null) {
                writer.attribute("url", value.url)
            }
            writer.endElement()
        }
    }
}
