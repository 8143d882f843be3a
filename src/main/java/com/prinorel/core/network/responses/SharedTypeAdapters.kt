package com.prinorel.core.network.responses

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import java.io.IOException

// Hand-written TikXml adapters shared by the feeds' roots and elements; TikXml resolves each
// class's adapter by the "<Class>$$TypeAdapter" name, and those adapters extend these.

/**
 * A root element (such as <rss>) whose only mapped child is its <channel>.
 */
open class ChannelRootTypeAdapter<R, C>(
    private val channelClass: Class<C>,
    private val build: (C?) -> R,
    private val channelOf: (R) -> C?
) : TypeAdapter<R> {

    class ValueHolder<C> {
        var channel: C? = null
    }

    private val childElementBinders: MutableMap<String, ChildElementBinder<ValueHolder<C>>> =
        HashMap()

    init {
        // A repeated <channel> overwrites the earlier one, so the last one wins.
        childElementBinders["channel"] = object : ChildElementBinder<ValueHolder<C>> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder<C>) {
                holder.channel = config.getTypeAdapter(channelClass).fromXml(reader, config)
            }
        }
    }

    override fun fromXml(reader: XmlReader, config: TikXmlConfig): R {
        val holder = ValueHolder<C>()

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
        return build(holder.channel)
    }

    override fun toXml(writer: XmlWriter, config: TikXmlConfig, value: R?, elementName: String?) {
        // A null value writes nothing; a null channel writes an empty root element.
        if (value != null) {
            writer.beginElement(elementName ?: "rss")
            val channel = channelOf(value)
            if (channel != null) {
                config.getTypeAdapter(channelClass).toXml(writer, config, channel, "channel")
            }
            writer.endElement()
        }
    }
}

/**
 * An element (such as <media:thumbnail>) whose only mapped part is one attribute.
 */
open class OneAttributeTypeAdapter<T>(
    private val tag: String,
    private val attribute: String,
    private val build: (String?) -> T,
    private val attributeOf: (T) -> String?
) : TypeAdapter<T> {

    override fun fromXml(reader: XmlReader, config: TikXmlConfig): T {
        var found: String? = null
        // Only the attribute is mapped; any other attribute fails in strict mode (xmlns declarations excepted)
        // and is skipped otherwise.
        while (reader.hasAttribute()) {
            val name = reader.nextAttributeName()
            if (name == attribute) {
                found = reader.nextAttributeValue()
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
        return build(found)
    }

    override fun toXml(writer: XmlWriter, config: TikXmlConfig, value: T?, elementName: String?) {
        // A null value writes nothing; a null attribute writes the element without the attribute.
        if (value != null) {
            writer.beginElement(elementName ?: tag)
            val found = attributeOf(value)
            if (found != null) {
                writer.attribute(attribute, found)
            }
            writer.endElement()
        }
    }
}

/**
 * A list root (such as <songs>) whose only mapped children are its <item> songs, of one class.
 */
open class ItemListTypeAdapter<L, S>(
    private val songClass: Class<S>,
    private val rootTag: String,
    private val build: (List<S>?) -> L,
    private val songsOf: (L) -> List<S>?
) : TypeAdapter<L> {
    private val childElementBinders = HashMap<String, ChildElementBinder<ValueHolder<S>>>()

    init {
        childElementBinders.put("item", object : ChildElementBinder<ValueHolder<S>> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, value: ValueHolder<S>) {
                // Created lazily, so a root without <item> children yields null songs.
                if (value.songs == null) {
                    value.songs = ArrayList()
                }
                value.songs!!.add(
                    config.getTypeAdapter(songClass)
                        .fromXml(reader, config)
                )
            }
        })
    }

    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, config: TikXmlConfig): L {
        val holder = ValueHolder<S>()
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
        return build(holder.songs)
    }

    @Throws(IOException::class)
    override fun toXml(
        writer: XmlWriter,
        config: TikXmlConfig,
        value: L?,
        elementTagName: String?
    ) {
        if (value == null) return  // do nothing if value is null
        writer.beginElement(elementTagName ?: rootTag)
        // A null list writes an empty root element; each entry is written as <item>.
        songsOf(value)?.forEach {
            config.getTypeAdapter(songClass).toXml(writer, config, it, "item")
        }
        writer.endElement()
    }

    class ValueHolder<S> {
        var songs: MutableList<S>? = null
    }
}
