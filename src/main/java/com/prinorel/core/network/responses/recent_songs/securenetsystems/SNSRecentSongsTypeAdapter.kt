package com.prinorel.core.network.responses.recent_songs.securenetsystems

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import java.io.IOException

/**
 * Hand-written TikXml adapter for the <rss> root; only its <channel> child is mapped.
 */
class `SNSRecentSongs$$TypeAdapter` : TypeAdapter<SNSRecentSongs> {

    class ValueHolder {
        var channel: SNSChannel? = null
    }

    private val childElementBinders: MutableMap<String, ChildElementBinder<ValueHolder>> =
        HashMap()

    init {
        // A repeated <channel> overwrites the earlier one, so the last one wins.
        childElementBinders["channel"] = object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {
                holder.channel = config.getTypeAdapter(SNSChannel::class.java).fromXml(reader, config)
            }
        }
    }

    override fun fromXml(reader: XmlReader, config: TikXmlConfig): SNSRecentSongs {
        val holder = ValueHolder()

        // Root attributes such as version are never mapped; strict mode rejects all except xmlns
        // declarations.
        while (reader.hasAttribute()) {
            val name = reader.nextAttributeName()
            if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                throw IOException("Could not map the xml attribute with the name '" + name + "' at path " + reader.path + " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
            } else {
                reader.skipAttributeValue()
            }
        }

        while (true) {
            if (reader.hasElement()) {
                reader.beginElement()
                val childElementTagName = reader.nextElementName()
                val childElementBinder = childElementBinders[childElementTagName]
                if (childElementBinder != null) {
                    childElementBinder.fromXml(reader, config, holder)
                    reader.endElement()
                } else if (config.exceptionOnUnreadXml()) {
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
        return SNSRecentSongs(holder.channel)
    }

    override fun toXml(writer: XmlWriter, config: TikXmlConfig, value: SNSRecentSongs?, elementName: String?) {
        // A null value writes nothing; a null channel writes an empty root element.
        if (value != null) {
            writer.beginElement(elementName ?: "rss")
            if (value.channel != null) {
                config.getTypeAdapter(SNSChannel::class.java).toXml(writer, config, value.channel, "channel")
            }
            writer.endElement()
        }
    }
}
