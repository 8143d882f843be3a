/*
 * Turns one item element into a SoundCloudPodcast for TikXml, and back. fromXml reads past the
 * item's attributes, then walks its children. Each tag name is sent to a binder that stores its
 * value in a ValueHolder, and the data class is built only after the last child. The plain-text
 * tags (title, link, pubDate, content:encoded and itunes:duration) are read directly by their
 * binders. The enclosure and itunes:image tags go to the adapters TikXml supplies for those types.
 * Throughout, exceptionOnUnreadXml decides whether anything unmapped throws an IOException or is
 * skipped.
 */
package com.prinorel.core.network.responses.podcasts.soundcloud

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import java.io.IOException

// TikXml resolves adapters by the "<Class>$$TypeAdapter" name
class `SoundCloudPodcast$$TypeAdapter` : TypeAdapter<SoundCloudPodcast> {

    /**
     * Every field starts null and stays null unless its tag appears, so missing children become
     * null constructor arguments; a repeated tag overwrites the earlier value.
     */
    class ValueHolder {
        var podcastTitle: String? = null
        var link: String? = null
        var pubDate: String? = null
        var duration: String? = null
        var desc: String? = null
        var image: ItunesImage? = null
        var enclosure: Enclosure? = null
    }

    /**
     * The channel adapter calls this for each item after reading the tag name; the item's end tag
     * is left for that caller's endElement.
     */
    override fun fromXml(reader: XmlReader, config: TikXmlConfig): SoundCloudPodcast {
        val holder = ValueHolder()

        // Attribute names starting with xmlns are skipped even in strict mode; any other attribute
        // on item throws when strict.
        while (reader.hasAttribute()) {
            val name = reader.nextAttributeName()
            if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                throw IOException("Could not map the xml attribute with the name '" + name + "' at path " + reader.path + " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
            } else {
                reader.skipAttributeValue()
            }
        }

        //Reading of the children elements
        while (true) {
            // Each pass handles one child element or one run of text, and the loop stops at the
            // item's closing tag, when neither remains.
            if (reader.hasElement()) {
                reader.beginElement()
                val childElementTagName = reader.nextElementName()
                //Look up the ChildElementBinder registered for this tag
                val childElementBinder: ChildElementBinder<ValueHolder>? =
                    childElementBinders[childElementTagName]
                if (childElementBinder != null) {
                    childElementBinder.fromXml(reader, config, holder)
                    // Closes the child the binder has just read, whether the binder read the text
                    // itself or passed it to a nested adapter.
                    reader.endElement()
                } else {
                    if (config.exceptionOnUnreadXml()) {
                        throw IOException("Could not map the xml element with the tag name <" + childElementTagName + "> at path '" + reader.path + "' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                    } else {
                        // Drops an unmapped child, such as guid, along with everything nested in
                        // it, leaving the reader at the next sibling.
                        reader.skipRemainingElement()
                    }
                }
            } else {
                // Text placed directly inside item, outside any child, has no field and is
                // rejected in strict mode or skipped otherwise.
                if (reader.hasTextContent()) {
                    if (config.exceptionOnUnreadXml()) {
                        throw IOException("Could not map the xml element's text content at path '" + reader.path + " to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                    } else {
                        reader.skipTextContent()
                    }
                } else {
                    break
                }
            }
        }
        // The arguments are positional and must follow the order of the SoundCloudPodcast
        // constructor. Several are String?, so swapping, for example, link and pubDate would still
        // compile but mix up the values.
        return SoundCloudPodcast(
            holder.podcastTitle,
            holder.link,
            holder.pubDate,
            holder.duration,
            holder.desc,
            holder.image,
            holder.enclosure
        )
    }

    /**
     * Keyed by the exact tag name, prefix included. It is set up before the init block below runs,
     * because it comes first in the source.
     */
    private val childElementBinders: MutableMap<String, ChildElementBinder<ValueHolder>> =
        HashMap()

    init {
        // Passed to the Enclosure adapter, which reads the element's content; endElement in
        // fromXml then closes it.
        childElementBinders["enclosure"] = object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {
                holder.enclosure = config.getTypeAdapter(Enclosure::class.java).fromXml(
                    reader,
                    config
                )
            }
        }
        // A text element can carry attributes of its own, and they must be consumed before
        // nextTextContent can read its body. In strict mode any attribute not starting with xmlns
        // throws, with a shorter message than the item-level check gives.
        childElementBinders["link"] = object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {

                while (reader.hasAttribute()) {
                    val name = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + name + "' at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                // Reads the element's text body; the end tag is left for fromXml to close.
                holder.link = reader.nextTextContent()
            }
        }
        childElementBinders["title"] = object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {

                while (reader.hasAttribute()) {
                    val name = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + name + "' at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                // Stored as podcastTitle, which the model exposes as title.
                holder.podcastTitle = reader.nextTextContent()
            }
        }
        childElementBinders["content:encoded"] = object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {

                while (reader.hasAttribute()) {
                    val name = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + name + "' at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                // Stored raw with any HTML in it; SoundCloudPodcast strips the markup only when
                // description is read.
                holder.desc = reader.nextTextContent()
            }
        }
        childElementBinders["pubDate"] = object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {

                while (reader.hasAttribute()) {
                    val name = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + name + "' at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                // Kept exactly as the feed's text; no date parsing happens here.
                holder.pubDate = reader.nextTextContent()
            }
        }
        childElementBinders["itunes:duration"] = object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {

                while (reader.hasAttribute()) {
                    val name = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + name + "' at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                // Kept as text, with no conversion to a number of seconds.
                holder.duration = reader.nextTextContent()
            }
        }
        // The same tag and adapter as the channel-level image, but the result is stored on this
        // episode.
        childElementBinders["itunes:image"] = object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {
                holder.image = config.getTypeAdapter(ItunesImage::class.java).fromXml(
                    reader,
                    config
                )
            }
        }
    }

    /**
     * Writes nothing for a null value; a non-null elementName replaces the default item tag, and
     * the channel adapter passes item here.
     */
    override fun toXml(
        writer: XmlWriter,
        config: TikXmlConfig,
        value: SoundCloudPodcast?,
        elementName: String?
    ) {
        if (value != null) {
            if (elementName == null) {
                writer.beginElement("item")
            } else {
                writer.beginElement(elementName)
            }
            // Children are written in a fixed order (enclosure, link, title, content:encoded,
            // pubDate, itunes:duration, then itunes:image), which need not match the order they
            // were read in.
            if (value.enclosure != null) {
                config.getTypeAdapter(Enclosure::class.java).toXml(
                    writer,
                    config,
                    value.enclosure,
                    "enclosure"
                )
            }
            // A null field is left out entirely rather than written as an empty element. Each text
            // field is written as an element holding only its text, so attributes skipped while
            // reading are not written back.
            if (value.link != null) {
                writer.beginElement("link")
                if (value.link != null) {
                    writer.textContent(value.link)
                }
                writer.endElement()
            }
            if (value.podcastTitle != null) {
                writer.beginElement("title")
                if (value.podcastTitle != null) {
                    writer.textContent(value.podcastTitle)
                }
                writer.endElement()
            }
            // desc is written as stored, markup included, not as the stripped description the
            // model exposes.
            if (value.desc != null) {
                writer.beginElement("content:encoded")
                if (value.desc != null) {
                    writer.textContent(value.desc)
                }
                writer.endElement()
            }
            if (value.pubDate != null) {
                writer.beginElement("pubDate")
                if (value.pubDate != null) {
                    writer.textContent(value.pubDate)
                }
                writer.endElement()
            }
            if (value.duration != null) {
                writer.beginElement("itunes:duration")
                if (value.duration != null) {
                    writer.textContent(value.duration)
                }
                writer.endElement()
            }
            if (value.image != null) {
                config.getTypeAdapter(ItunesImage::class.java).toXml(
                    writer,
                    config,
                    value.image,
                    "itunes:image"
                )
            }
            // Closes the item element opened above; the enclosure and image adapters close their
            // own elements.
            writer.endElement()
        }
    }
}
