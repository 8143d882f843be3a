/*
 * Reads and writes one RSMediaAltSong as an audio element with TikXml. fromXml collects the four
 * text children into a ValueHolder through childElementBinders, keyed by tag name. It builds the
 * song once the element's content runs out, and the caller both opens and closes the audio
 * element. toXml writes each non-null field back as a child with the same tag name, so null fields
 * round-trip as absent tags.
 */
package com.prinorel.core.network.responses.recent_songs.rsmedia_alt

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import java.io.IOException
import java.util.HashMap

class `RSMediaAltSong$$TypeAdapter` : TypeAdapter<RSMediaAltSong> {
    /**
     * Maps tag names to setters on the holder. title and artist land in ttl and artst, while
     * played_date and played_time keep their tag names. The map is filled in init and only read
     * afterwards.
     */
    private val childElementBinders = HashMap<String, ChildElementBinder<ValueHolder>>()

    init {
        // initialize all propertyElement TypeAdapters
        childElementBinders["played_date"] = object : ChildElementBinder<ValueHolder> {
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
                value.played_date = reader.nextTextContent()
            }
        }
        // Stores the artist text in artst, which RSMediaAltSong exposes as artist.
        childElementBinders["artist"] = object : ChildElementBinder<ValueHolder> {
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
                value.artst = reader.nextTextContent()
            }
        }
        // played_time is kept as raw text; RSMediaAltSong later puts it before the date in
        // timeStamp.
        childElementBinders["played_time"] = object : ChildElementBinder<ValueHolder> {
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
                value.played_time = reader.nextTextContent()
            }
        }
        // The title text goes to ttl, which backs the song's title.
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
                value.ttl = reader.nextTextContent()
            }
        }
    }


    /**
     * Expects the reader to be inside an audio element, past its name, as the
     * RSMediaAltRecentSongs binder leaves it. The element's end tag is left for that caller.
     */
    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, config: TikXmlConfig): RSMediaAltSong {
        val holder = ValueHolder()
        // Attributes on audio have no field. Strict mode throws on any not starting with xmlns,
        // and lenient mode skips each value.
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
        // which means the audio end tag is next.
        while (true) {
            if (reader.hasElement()) {
                reader.beginElement()
                val elementName: String = reader.nextElementName()
                // Lookup is by exact tag name in a HashMap, so a tag in different letter case gets
                // no binder.
                val childElementBinder = childElementBinders[elementName]
                if (childElementBinder != null) {
                    childElementBinder.fromXml(reader, config, holder)
                    // Closes the child after its binder has read the text, so the next pass sees
                    // the following sibling.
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
                // Lenient mode skips an unknown child along with anything nested inside it.
                reader.skipRemainingElement()
                continue
            }
            // Text sitting directly in audio, outside any child, throws in strict mode and is
            // dropped otherwise.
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
        // Arguments follow the constructor order: ttl, artst, played_date, played_time. Missing
        // tags stay null; for example, an audio with only <title>X</title> gives
        // RSMediaAltSong("X", null, null, null).
        return RSMediaAltSong(
            holder.ttl,
            holder.artst,
            holder.played_date,
            holder.played_time
        )
    }

    @Throws(IOException::class)
    override fun toXml(
        writer: XmlWriter,
        config: TikXmlConfig,
        value: RSMediaAltSong?,
        elementTagName: String?
    ) {
        if (value == null) return  // do nothing if value is null
        // Falls back to audio when no tag is given, matching the @Xml name. The list adapter
        // passes audio explicitly.
        writer.beginElement(if (elementTagName == null) "audio" else elementTagName)
        // Children are written in the order played_date, artist, played_time, title, and a null
        // field writes no tag. Reading matches children by name, so this order does not affect
        // fromXml.
        if (value.played_date != null) {
            writer.beginElement("played_date")
            if (value.played_date != null) {
                writer.textContent(value.played_date)
            }
            writer.endElement()
        }
        if (value.artst != null) {
            writer.beginElement("artist")
            if (value.artst != null) {
                writer.textContent(value.artst)
            }
            writer.endElement()
        }
        if (value.played_time != null) {
            writer.beginElement("played_time")
            if (value.played_time != null) {
                writer.textContent(value.played_time)
            }
            writer.endElement()
        }
        if (value.ttl != null) {
            writer.beginElement("title")
            if (value.ttl != null) {
                writer.textContent(value.ttl)
            }
            writer.endElement()
        }
        writer.endElement()
    }

    /**
     * Scratch state for one fromXml call. Its fields start null, and each binder overwrites only
     * its own field.
     */
    class ValueHolder {
        var played_date: String? = null
        var artst: String? = null
        var played_time: String? = null
        var ttl: String? = null
    }
}
