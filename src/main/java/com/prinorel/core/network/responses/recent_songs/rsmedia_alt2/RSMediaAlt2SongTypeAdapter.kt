/*
 * Converts between XML "item" elements and RSMediaAlt2Song for TikXml. fromXml skips or rejects
 * the item's own attributes, then hands each child element to the binder registered under its tag
 * name. Each binder writes the child's text into a ValueHolder created fresh for that call. Once
 * no children or loose text remain, the holder's four values build the song, with null for any
 * absent tag. toXml works the other way, writing only the non-null fields as child elements inside
 * one wrapper element.
 */
package com.prinorel.core.network.responses.recent_songs.rsmedia_alt2

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import java.io.IOException

class `RSMediaAlt2Song$$TypeAdapter` : TypeAdapter<RSMediaAlt2Song> {

    /**
     * Keyed by exact child tag name, filled once in init and only read afterwards, so one adapter
     * instance serves every parse.
     */
    private val childElementBinders =
        mutableMapOf<String, ChildElementBinder<ValueHolder>>()

    /**
     * Scratch space for one parse, needed because the data class fields are read-only vals; every
     * field starts null, so an element that never appears yields null in the result.
     */
    internal class ValueHolder {

        var artst: String? = null

        var thumb: String? = null

        var ttl: String? = null

        var StartedAt: String? = null
    }

    init {

        // The four binders differ only in tag name and the field they fill; each stops after the
        // child's text and leaves the closing tag to the caller's endElement.
        childElementBinders["Artist"] = object : ChildElementBinder<ValueHolder> {

            @Throws(IOException::class)
            override fun fromXml(
                reader: XmlReader, config: TikXmlConfig,
                valueHolder: ValueHolder
            ) {

                // Read out all attributes
                while (reader.hasAttribute()) {
                    val attributeName = reader.nextAttributeName()

                    // Namespace declarations (names starting with xmlns) are skipped even in
                    // strict mode because they carry no song data; any other attribute throws only
                    // when exceptionOnUnreadXml is on.
                    if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + attributeName + "' at path " + reader.getPath())
                    } else {
                        reader.skipAttributeValue()
                    }
                }

                // Text Content
                // If the same tag appears twice, the later value overwrites the earlier one.
                valueHolder.artst = reader.nextTextContent()
            }
        }
        childElementBinders["Graphic"] = object : ChildElementBinder<ValueHolder> {

            @Throws(IOException::class)
            override fun fromXml(
                reader: XmlReader, config: TikXmlConfig,
                valueHolder: ValueHolder
            ) {

                // Read out all attributes
                while (reader.hasAttribute()) {
                    val attributeName = reader.nextAttributeName()

                    if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + attributeName + "' at path " + reader.getPath())
                    } else {
                        reader.skipAttributeValue()
                    }
                }

                // Text Content
                valueHolder.thumb = reader.nextTextContent()
            }
        }
        childElementBinders["SongTitle"] = object : ChildElementBinder<ValueHolder> {

            @Throws(IOException::class)
            override fun fromXml(
                reader: XmlReader, config: TikXmlConfig,
                valueHolder: ValueHolder
            ) {

                // Read out all attributes
                while (reader.hasAttribute()) {
                    val attributeName = reader.nextAttributeName()

                    if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + attributeName + "' at path " + reader.getPath())
                    } else {
                        reader.skipAttributeValue()
                    }
                }

                // Text Content
                valueHolder.ttl = reader.nextTextContent()
            }
        }
        childElementBinders["StartedAt"] = object : ChildElementBinder<ValueHolder> {

            @Throws(IOException::class)
            override fun fromXml(
                reader: XmlReader, config: TikXmlConfig,
                valueHolder: ValueHolder
            ) {

                // Read out all attributes
                while (reader.hasAttribute()) {
                    val attributeName = reader.nextAttributeName()

                    if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + attributeName + "' at path " + reader.getPath())
                    } else {
                        reader.skipAttributeValue()
                    }
                }

                // Text Content
                valueHolder.StartedAt = reader.nextTextContent()
            }
        }
    }

    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, config: TikXmlConfig): RSMediaAlt2Song {
        // A new holder per call keeps values from one item out of the next.
        val valueHolder = ValueHolder()

        // Read out all attributes
        while (reader.hasAttribute()) {
            val attributeName = reader.nextAttributeName()

            // The same xmlns exemption as in the binders, applied to attributes on the item
            // element itself.
            if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                throw IOException("Could not map the xml attribute with the name '" + attributeName + "' at path "
                    + reader.getPath() + " to java class. Have you annotated such a field in your java class to"
                    + " map this xml attribute? Otherwise you can turn this error message off with"
                    + " TikXml.Builder().exceptionOnUnreadXml(false).build().")
            } else {
                reader.skipAttributeValue()
            }
        }

        // Elements and skipped text may alternate; stop once neither is left
        while (true) {
            // Read out all elements
            while (reader.hasElement()) {
                // The child is opened before its name is read. The binder path then closes it with
                // endElement, while the unknown-tag path has no endElement and relies on
                // skipRemainingElement to consume the child.
                reader.beginElement()
                val elementName = reader.nextElementName()

                // Example: for <item><SongTitle>Hey</SongTitle><Album>X</Album></item> with
                // exceptionOnUnreadXml off, SongTitle sets ttl to "Hey", Album finds no binder and
                // is skipped, and the result has null artist, thumbnail and timestamp. With the
                // option on, Album throws IOException and no song is returned.
                val binder = childElementBinders[elementName]

                if (binder != null) {
                    binder.fromXml(reader, config, valueHolder)
                    reader.endElement()
                } else {
                    if (config.exceptionOnUnreadXml()) {
                        throw IOException("Could not map the xml element with the tag name <" + elementName + "> at path '"
                            + reader.getPath() + "' to java class. Have you annotated such a field in your java class to"
                            + " map this xml attribute? Otherwise you can turn this error message off with"
                            + " TikXml.Builder().exceptionOnUnreadXml(false).build().")
                    } else {
                        reader.skipRemainingElement()
                    }
                }
            }

            // Text Content
            if (reader.hasTextContent()) {
                if (config.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element's text content at path '" + reader.getPath()
                        + " to java class. Have you annotated such a field in your java class to"
                        + " map the xml element's text content? Otherwise you can turn this error message off with"
                        + " TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.skipTextContent()
                }
            } else {
                break
            }
        }

        // Arguments follow the constructor order (title, artist, graphic, start time), not the
        // order in which the binders were registered.
        return RSMediaAlt2Song(valueHolder.ttl, valueHolder.artst, valueHolder.thumb, valueHolder.StartedAt)
    }

    @Throws(IOException::class)
    override fun toXml(
        writer: XmlWriter,
        config: TikXmlConfig,
        value: RSMediaAlt2Song?,
        elementName: String?
    ) {
        // A null song produces no output at all, not even an empty element.
        if (value == null) return

        // Without a caller-supplied name the wrapper uses "item", the name the @Xml annotation
        // declares, so fromXml can read the output back.
        if (elementName == null) {
            writer.beginElement("item")
        } else {
            writer.beginElement(elementName)
        }

        // A null field is left out rather than written as an empty tag, so reading the output back
        // restores null. Children are written in the order Artist, Graphic, SongTitle, StartedAt,
        // which fromXml accepts because it matches children by name, not position.
        if (value.artst != null) {
            writer.beginElement("Artist")
            if (value.artst != null) {
                writer.textContent(value.artst)
            }

            writer.endElement()
        }
        if (value.thumb != null) {
            writer.beginElement("Graphic")
            if (value.thumb != null) {
                writer.textContent(value.thumb)
            }

            writer.endElement()
        }
        if (value.ttl != null) {
            writer.beginElement("SongTitle")
            if (value.ttl != null) {
                writer.textContent(value.ttl)
            }

            writer.endElement()
        }
        if (value.StartedAt != null) {
            writer.beginElement("StartedAt")
            if (value.StartedAt != null) {
                writer.textContent(value.StartedAt)
            }

            writer.endElement()
        }

        // Closes the wrapper opened above, pairing each beginElement in this method with one
        // endElement.
        writer.endElement()
    }
}
