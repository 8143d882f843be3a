/*
 * Converts between XML "item" elements and RssSong for TikXml. fromXml skips or rejects the item's
 * attributes, then routes each child by tag name to a binder that stores its text in a per-call
 * ValueHolder; Song, Artist and DateTime fill songTitle, description and pubDate. The text is kept
 * as read, since RssSong only applies stripHtml in its getters. toXml writes those same unstripped
 * fields back and leaves out any that are null.
 */
package com.prinorel.core.network.responses.recent_songs.rss

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import java.io.IOException

class `RssSong$$TypeAdapter` : TypeAdapter<RssSong> {

    /**
     * Built once in init and read by every fromXml call on this adapter; a tag missing from this
     * map counts as unread XML.
     */
    private val childElementBinders =
        mutableMapOf<String, ChildElementBinder<ValueHolder>>()

    /**
     * Collects values during one parse because RssSong's fields are vals; a tag that never appears
     * leaves its field null.
     */
    internal class ValueHolder {

        var description: String? = null

        var songTitle: String? = null

        var pubDate: String? = null
    }

    init {

        childElementBinders["Artist"] = object : ChildElementBinder<ValueHolder> {

            @Throws(IOException::class)
            override fun fromXml(
                reader: XmlReader, config: TikXmlConfig,
                valueHolder: ValueHolder
            ) {

                // Read out all attributes
                while (reader.hasAttribute()) {
                    val attributeName = reader.nextAttributeName()

                    // Attributes whose names begin with xmlns pass even in strict mode. Any other
                    // attribute throws only when exceptionOnUnreadXml is set, and is otherwise
                    // skipped without being read.
                    if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + attributeName + "' at path " + reader.getPath())
                    } else {
                        reader.skipAttributeValue()
                    }
                }

                // Text Content
                // The Artist tag fills description; a repeated tag keeps only its last value.
                valueHolder.description = reader.nextTextContent()
            }
        }
        // Uses the same attribute rule as the Artist binder; the child's text becomes songTitle,
        // which RssSong strips only when title is read.
        childElementBinders["Song"] = object : ChildElementBinder<ValueHolder> {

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
                valueHolder.songTitle = reader.nextTextContent()
            }
        }
        // DateTime text is stored as-is in pubDate with no date parsing, so timeStamp returns the
        // string exactly as received.
        childElementBinders["DateTime"] = object : ChildElementBinder<ValueHolder> {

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
                valueHolder.pubDate = reader.nextTextContent()
            }
        }
    }

    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, config: TikXmlConfig): RssSong {
        // A fresh holder per item means nothing carries over between songs.
        val valueHolder = ValueHolder()

        // Read out all attributes
        while (reader.hasAttribute()) {
            val attributeName = reader.nextAttributeName()

            // The same xmlns exemption covers attributes on the item element itself.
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
                // The child is opened before its name is read so the binder can read its
                // attributes and text. Only the binder path calls endElement, because
                // skipRemainingElement must consume the unknown child itself.
                reader.beginElement()
                val elementName = reader.nextElementName()

                // Example: <item><Song>Tune</Song><Artist>Band</Artist><Link>u</Link></item> in
                // lenient mode yields songTitle "Tune", description "Band" and pubDate null, with
                // Link skipped. In strict mode Link throws IOException before any RssSong is
                // built.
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

        // Missing tags reach the constructor as null, and RssSong hands those nulls to stripHtml
        // and to its timestamp unchanged.
        return RssSong(valueHolder.songTitle, valueHolder.description, valueHolder.pubDate)
    }

    @Throws(IOException::class)
    override fun toXml(
        writer: XmlWriter,
        config: TikXmlConfig,
        value: RssSong?,
        elementName: String?
    ) {
        // Nothing at all is written for a null song.
        if (value == null) return

        // Defaults to "item" to match the @Xml name, so fromXml can read the result back.
        if (elementName == null) {
            writer.beginElement("item")
        } else {
            writer.beginElement(elementName)
        }

        // description goes out under the Artist tag, mirroring the binder. Null fields get no
        // element, so a round trip keeps them null.
        if (value.description != null) {
            writer.beginElement("Artist")
            if (value.description != null) {
                writer.textContent(value.description)
            }

            writer.endElement()
        }
        if (value.songTitle != null) {
            writer.beginElement("Song")
            if (value.songTitle != null) {
                writer.textContent(value.songTitle)
            }

            writer.endElement()
        }
        if (value.pubDate != null) {
            writer.beginElement("DateTime")
            if (value.pubDate != null) {
                writer.textContent(value.pubDate)
            }

            writer.endElement()
        }

        // Closes the item wrapper opened above.
        writer.endElement()
    }
}
