/*
 * Reads and writes the channel element of a SoundCloud feed for TikXml. fromXml first reads past
 * the channel's own attributes, then loops over its child elements. Each tag name is looked up in
 * childElementBinders, and the binder found fills a mutable ValueHolder; only after the loop ends
 * is the SoundCloudChannel built. Parsing of item and itunes:image is passed to the adapters
 * TikXml returns for SoundCloudPodcast and ItunesImage, so this class handles only the
 * channel-level structure. toXml does the reverse, writing the items first and then the image.
 */
package com.prinorel.core.network.responses.podcasts.soundcloud

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import java.io.IOException

// TikXml resolves adapters by the "<Class>$$TypeAdapter" name
class `SoundCloudChannel$$TypeAdapter` : TypeAdapter<SoundCloudChannel> {

    /**
     * Scratch fields that the binders fill while children stream in; the data class is built once
     * all children are read, because its constructor takes every value at once.
     */
    class ValueHolder {
        var podcasts: MutableList<SoundCloudPodcast>? = null
        var image: ItunesImage? = null
    }

    /**
     * Expects the reader to be just after the channel's start-tag name, with its attributes still
     * unread; it leaves the channel's end tag for the caller, the same way this method closes each
     * child itself.
     */
    override fun fromXml(reader: XmlReader, config: TikXmlConfig): SoundCloudChannel {
        val holder = ValueHolder()

        // Attributes must be consumed before any child can be read. In strict mode
        // (exceptionOnUnreadXml) names starting with xmlns are still skipped, so namespace
        // declarations never cause the error; any other attribute throws.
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
            // Each pass handles one child element or one run of text; the loop ends when neither
            // remains, that is, at the channel's closing tag.
            if (reader.hasElement()) {
                reader.beginElement()
                val childElementTagName = reader.nextElementName()
                //Look up the ChildElementBinder registered for this tag
                val childElementBinder: ChildElementBinder<ValueHolder>? = childElementBinders[childElementTagName]
                if (childElementBinder != null) {
                    childElementBinder.fromXml(reader, config, holder)
                    // Neither the binder nor the child adapter it calls consumes the child's end
                    // tag, so it is closed here.
                    reader.endElement()
                } else {
                    if (config.exceptionOnUnreadXml()) {
                        throw IOException("Could not map the xml element with the tag name <" + childElementTagName + "> at path '" + reader.path + "' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                    } else {
                        // Consumes the unknown child with everything nested inside it, so any
                        // channel-level tag other than item and itunes:image is dropped in lenient
                        // mode.
                        reader.skipRemainingElement()
                    }
                }
            } else {
                // Character data placed directly inside channel has no field to go into, so it is
                // rejected in strict mode and skipped otherwise.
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
        // A field stays null when its tag never appeared; podcasts is null, not empty, when no
        // item was seen.
        return SoundCloudChannel(
            holder.podcasts,
            holder.image
        )
    }

    /**
     * Keyed by the exact tag name, prefix included; any other tag returns null and takes the
     * unread-element branch. This property comes before the init block in the source, so the map
     * already exists when init fills it.
     */
    private val childElementBinders: MutableMap<String, ChildElementBinder<ValueHolder>> =
        HashMap()

    init {
        childElementBinders["item"] = object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {
                // The list is created on the first item, which is why a channel with no items
                // yields null. Items are appended in document order, so three item tags give a
                // three-element list in that order.
                if (holder.podcasts == null) {
                    holder.podcasts = ArrayList()
                }
                holder.podcasts!!.add(
                    config.getTypeAdapter(SoundCloudPodcast::class.java).fromXml(
                        reader,
                        config
                    )
                )
            }
        }
        // If itunes:image appears more than once, each one overwrites the last, so only the final
        // one is kept.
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
     * Writes nothing for a null value; a non-null elementName replaces the default channel tag
     * name.
     */
    override fun toXml(
        writer: XmlWriter,
        config: TikXmlConfig,
        value: SoundCloudChannel?,
        elementName: String?
    ) {
        if (value != null) {
            if (elementName == null) {
                writer.beginElement("channel")
            } else {
                writer.beginElement(elementName)
            }
            // Items are always written before the image, whatever order they had in the parsed
            // source, and each is given the tag name item explicitly.
            if (value.podcasts != null) {
                val podcastsList =
                    value.podcasts
                val podcastsListSize = podcastsList.size
                for (i in 0 until podcastsListSize) {
                    val podcastsListItem = podcastsList[i]
                    config.getTypeAdapter(SoundCloudPodcast::class.java).toXml(
                        writer, config,
                        podcastsListItem, "item"
                    )
                }
            }
            if (value.image != null) {
                config.getTypeAdapter(ItunesImage::class.java).toXml(
                    writer,
                    config,
                    value.image,
                    "itunes:image"
                )
            }
            // Closes the element opened above; the nested adapters close their own elements.
            writer.endElement()
        }
    }
}
