/*
 * Reads and writes RSMediaSong as XML with the TikXml reader and writer. fromXml fills a mutable
 * ValueHolder as child elements arrive, looking each tag up in childElementBinders. It builds the
 * immutable song only once the element's content runs out. Each binder consumes its own child's
 * attributes and text, and the dispatch loop calls endElement afterwards, so binders must not
 * close their own element. toXml writes the same shape in reverse and leaves out null fields.
 */
package com.prinorel.core.network.responses.recent_songs.rsmedia

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import java.io.IOException
import java.util.HashMap

class `RSMediaSong$$TypeAdapter` : TypeAdapter<RSMediaSong> {

    /**
     * Keyed by XML tag name. The title entry writes to description, so the tag and the Kotlin
     * field differ for that one. The map is filled once in init and only read afterwards.
     */
    private val childElementBinders = HashMap<String, ChildElementBinder<ValueHolder>>()

    init {
        // initialize all propertyElement TypeAdapters
        childElementBinders["image"] = object : ChildElementBinder<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, value: ValueHolder) {
                while (reader.hasAttribute()) {
                    val attributeName: String = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                        throw IOException(
                            "Unread attribute '" + attributeName + "' at path " + reader.getPath()
                        )
                    }
                    reader.skipAttributeValue()
                }
                value.image = reader.nextTextContent()
            }
        }
        // Same steps as the image binder, but the text of the title tag lands in description.
        childElementBinders["title"] = object : ChildElementBinder<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, value: ValueHolder) {
                while (reader.hasAttribute()) {
                    val attributeName: String = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                        throw IOException(
                            "Unread attribute '" + attributeName + "' at path " + reader.getPath()
                        )
                    }
                    reader.skipAttributeValue()
                }
                value.description = reader.nextTextContent()
            }
        }
        // Same steps again for timestamp. The text is stored raw, with no parsing of the time.
        childElementBinders["timestamp"] = object : ChildElementBinder<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, value: ValueHolder) {
                while (reader.hasAttribute()) {
                    val attributeName: String = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                        throw IOException(
                            "Unread attribute '" + attributeName + "' at path " + reader.getPath()
                        )
                    }
                    reader.skipAttributeValue()
                }
                value.timestamp = reader.nextTextContent()
            }
        }
    }

    /**
     * Expects the reader to be just inside the item element, past its name, as a caller's dispatch
     * loop leaves it. It returns without closing the element and leaves endElement to that caller.
     */
    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, config: TikXmlConfig): RSMediaSong {
        val holder = ValueHolder()
        // Attributes on item itself map to no field. In strict mode any one not starting with
        // xmlns throws; otherwise each value is skipped so the reader moves on to the children.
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
        // Each pass handles one child or one run of text. The loop breaks when neither remains,
        // which means the item end tag is next.
        while (true) {
            if (reader.hasElement()) {
                reader.beginElement()
                val elementName: String = reader.nextElementName()
                // An unknown tag gets no binder and falls through to the strict check below.
                val childElementBinder = childElementBinders[elementName]
                if (childElementBinder != null) {
                    childElementBinder.fromXml(reader, config, holder)
                    // Closes the child the binder just read, so the next pass sees the following
                    // sibling.
                    reader.endElement()
                    continue
                }
                if (config.exceptionOnUnreadXml()) {
                    throw IOException(
                        "Could not map the xml element with the tag name <"
                            + elementName + "> at path '" + reader.getPath() + "' to java class. "
                            + "Have you annotated such a field in your java class to map this xml attribute? "
                            + "Otherwise you can turn this error message off with TikXml.Builder()."
                            + "exceptionOnUnreadXml(false).build()."
                    )
                }
                // Lenient mode drops the whole unknown child, including anything nested under it.
                reader.skipRemainingElement()
                continue
            }
            // Text sitting directly inside item, outside any child, cannot be mapped. Strict mode
            // throws and lenient mode drops it.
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
        // Fields never seen keep the holder's null. For example, an item with only
        // <title>X</title> yields RSMediaSong("X", null, null).
        return RSMediaSong(
            holder.description,
            holder.image,
            holder.timestamp,
        )
    }

    @Throws(IOException::class)
    override fun toXml(
        writer: XmlWriter,
        config: TikXmlConfig,
        value: RSMediaSong?,
        elementTagName: String?
    ) {
        if (value == null) return  // do nothing if value is null
        // Falls back to item when the caller gives no tag, matching the @Xml name.
        writer.beginElement(elementTagName ?: "item")
        // A null field is left out entirely rather than written as an empty tag, so reading the
        // output back restores it as null. For example, description Song A, image null and
        // timestamp 12:00 give <item><title>Song A</title><timestamp>12:00</timestamp></item>.
        if (value.image != null) {
            writer.beginElement("image")
            if (value.image != null) {
                writer.textContent(value.image)
            }
            writer.endElement()
        }
        if (value.description != null) {
            writer.beginElement("title")
            if (value.description != null) {
                writer.textContent(value.description)
            }
            writer.endElement()
        }
        if (value.timestamp != null) {
            writer.beginElement("timestamp")
            if (value.timestamp != null) {
                writer.textContent(value.timestamp)
            }
            writer.endElement()
        }
        writer.endElement()
    }

    /**
     * Scratch state for one fromXml call. A fresh holder per call keeps separate parses
     * independent.
     */
    class ValueHolder {
        var description: String? = null
        var image: String? = null
        var timestamp: String? = null
    }
}
