package com.prinorel.core.network.responses.recent_songs.rsmedia

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

/**
 * Hand-written TikXml adapter for the list root; only <item> children are mapped.
 */
class `RSMediaRecentSongs$$TypeAdapter` : TypeAdapter<RSMediaRecentSongs> {
    private val childElementBinders = HashMap<String, ChildElementBinder<ValueHolder>>()

    init {
        childElementBinders.put("item", object : ChildElementBinder<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, value: ValueHolder) {
                // Created lazily, so a root without <item> children yields null songs.
                if (value.songs == null) {
                    value.songs = ArrayList()
                }
                value.songs!!.add(
                    config.getTypeAdapter(RSMediaSong::class.java)
                        .fromXml(reader, config)
                )
            }
        })
    }

    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, config: TikXmlConfig): RSMediaRecentSongs {
        val holder = ValueHolder()
        // Root attributes are never mapped; strict mode rejects all except xmlns declarations.
        while (reader.hasAttribute()) {
            val attributeName = reader.nextAttributeName()
            if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                throw IOException(
                    "Could not map the xml attribute with the name '" + attributeName
                            + "' at path " + reader.getPath() + " to java class. Have you annotated such a field "
                            + "in your java class to map this xml attribute? Otherwise you can turn this error "
                            + "message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                )
            }
            reader.skipAttributeValue()
        }
        while (true) {
            if (reader.hasElement()) {
                reader.beginElement()
                val elementName: String = reader.nextElementName()
                val childElementBinder = childElementBinders[elementName]
                if (childElementBinder != null) {
                    childElementBinder.fromXml(reader, config, holder)
                    reader.endElement()
                    continue
                }
                // Unknown children fail only in strict mode; otherwise they are skipped whole.
                if (config.exceptionOnUnreadXml()) {
                    throw IOException(
                        "Could not map the xml element with the tag name <"
                                + elementName + "> at path '" + reader.getPath() + "' to java class. "
                                + "Have you annotated such a field in your java class to map this xml attribute? "
                                + "Otherwise you can turn this error message off with TikXml.Builder()."
                                + "exceptionOnUnreadXml(false).build()."
                    )
                }
                reader.skipRemainingElement()
                continue
            }
            if (reader.hasTextContent()) {
                if (config.exceptionOnUnreadXml()) {
                    throw IOException(
                        "Could not map the xml element's text content at path '" + reader.getPath()
                                + " to java class. Have you annotated such a field in your java class to map the xml element's text content? "
                                + "Otherwise you can turn this error message off with TikXml.Builder()."
                                + "exceptionOnUnreadXml(false).build()."
                    )
                } else {
                    reader.skipTextContent()
                }
                continue
            }
            break
        }
        return RSMediaRecentSongs(holder.songs)
    }

    @Throws(IOException::class)
    override fun toXml(
        writer: XmlWriter,
        config: TikXmlConfig,
        value: RSMediaRecentSongs?,
        elementTagName: String?
    ) {
        if (value == null) return  // do nothing if value is null
        writer.beginElement(elementTagName ?: "songs")
        // A null list writes an empty root element; each entry is written as <item>.
        value.songs?.forEach {
            config.getTypeAdapter(RSMediaSong::class.java).toXml(writer, config, it, "item")
        }
        writer.endElement()
    }

    class ValueHolder {
        var songs: MutableList<RSMediaSong>? = null
    }
}
