/*
 * Reads and writes the RSMediaAltRecentSongs root element with TikXml. The only mapped child is
 * audio, whose content goes to the adapter the config holds for RSMediaAltSong. This loop opens
 * each audio element and reads its name, the song adapter reads its content, and this loop then
 * closes it. Songs collect in a ValueHolder list in document order before the immutable result is
 * built.
 */
package com.prinorel.core.network.responses.recent_songs.rsmedia_alt

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

class `RSMediaAltRecentSongs$$TypeAdapter` : TypeAdapter<RSMediaAltRecentSongs> {
    private val childElementBinders = HashMap<String, ChildElementBinder<ValueHolder>>()

    init {
        // initialize all element TypeAdapters
        childElementBinders.put("audio", object : ChildElementBinder<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, value: ValueHolder) {
                if (value.songs == null) {
                    value.songs = ArrayList()
                }
                // The song adapter is fetched from config for each entry rather than stored in
                // this class.
                value.songs!!.add(
                    config.getTypeAdapter(RSMediaAltSong::class.java)
                        .fromXml(reader, config)
                )
            }
        })
    }

    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, config: TikXmlConfig): RSMediaAltRecentSongs {
        val holder = ValueHolder()
        // Root attributes map to no field. Strict mode throws on any not starting with xmlns, and
        // lenient mode skips the value.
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
        // Runs until the root has no more children or text, and leaves the root end tag to the
        // caller.
        while (true) {
            if (reader.hasElement()) {
                reader.beginElement()
                val elementName: String = reader.nextElementName()
                val childElementBinder = childElementBinders[elementName]
                if (childElementBinder != null) {
                    childElementBinder.fromXml(reader, config, holder)
                    // Closes the audio element after the song adapter has read its content, since
                    // that adapter does not close it.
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
                // In lenient mode an unknown child and everything nested under it is skipped.
                reader.skipRemainingElement()
                continue
            }
            // Text directly inside the root, outside any child, cannot be mapped. Strict mode
            // throws and lenient mode skips it.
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
        // songs is still null here if no audio element appeared.
        return RSMediaAltRecentSongs(
            holder.songs
        )
    }


    @Throws(IOException::class)
    override fun toXml(
        writer: XmlWriter,
        config: TikXmlConfig,
        value: RSMediaAltRecentSongs?,
        elementTagName: String?
    ) {
        if (value == null) return  // do nothing if value is null
        // Uses nexgen_audio_export when no tag is given.
        writer.beginElement(if (elementTagName == null) "nexgen_audio_export" else elementTagName)
        // A null list writes an empty root. Otherwise every entry is written in list order as an
        // audio element through the song adapter; for example, two songs give a
        // nexgen_audio_export element holding two audio elements.
        if (value.songs != null) {
            val songs = value.songs
            val songsLength = songs.size
            for (i in 0..<songsLength) {
                val songsEntry = songs[i]
                config.getTypeAdapter(RSMediaAltSong::class.java)
                    .toXml(writer, config, songsEntry, "audio")
            }
        }
        writer.endElement()
    }

    class ValueHolder {
        /**
         * Null until the first audio element, then the growing list that becomes songs.
         */
        var songs: MutableList<RSMediaAltSong>? = null
    }
}
