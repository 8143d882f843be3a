/*
 * Maps a channel XML element to and from SNSChannel, collecting values in a mutable holder because
 * the data class's vals are fixed once constructed. fromXml first drains the channel's own
 * attributes, then hands each child element to the binder registered under its exact tag name, and
 * that binder writes into the holder. The holder becomes an SNSChannel only after the whole
 * element has been read. Item children are parsed by whatever adapter the config returns for
 * SNSSong. toXml writes the fields back, and the config's exceptionOnUnreadXml setting decides
 * whether unknown attributes, elements or loose text throw IOException or are skipped.
 */
package com.prinorel.core.network.responses.recent_songs.securenetsystems

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import java.io.IOException

// TikXml resolves this adapter by the name "<model class>$$TypeAdapter".
open class `SNSChannel$$TypeAdapter`: TypeAdapter<SNSChannel> {
    /**
     * Keyed by the child tag name exactly as read; in fromXml, a child whose name has no entry
     * here is treated as unread XML.
     */
    private val childElementBinders: MutableMap<String, ChildElementBinder<ValueHolder>> =
    mutableMapOf<String, ChildElementBinder<ValueHolder>>()

    init
    {
        // Each item child becomes one SNSSong, appended in document order; for example, three item
        // elements yield a list of three songs.
        childElementBinders["item"] = object : ChildElementBinder<ValueHolder>
        {
            override
                    fun fromXml(reader: XmlReader, typeAdapterConfig: TikXmlConfig, holder: ValueHolder)
            {
                // The list is created lazily, so a channel with no item children keeps items null
                // rather than an empty list.
                if(holder.items == null)
                    holder.items = mutableListOf()
                // The song adapter reads the item's attributes and children itself, so this binder
                // does no attribute check of its own.
                holder.items!!.add(typeAdapterConfig.getTypeAdapter<SNSSong>(SNSSong::class.java).fromXml(reader, typeAdapterConfig))
            }
        }
        // A repeated title child overwrites the earlier value, so the last one wins.
        childElementBinders["title"] = object : ChildElementBinder<ValueHolder>
        {
            override
                    fun fromXml(reader: XmlReader, typeAdapterConfig: TikXmlConfig, holder: ValueHolder)
            {
                var attributeName:String
                // No attributes are mapped on title. With exceptionOnUnreadXml on, <title
                // lang="en">Now</title> throws for lang; otherwise lang is skipped and title
                // becomes Now. Names beginning with xmlns are skipped in both cases.
                while(reader.hasAttribute())
                {
                    attributeName = reader.nextAttributeName()
                    if(typeAdapterConfig.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns"))
                    {
                        throw IOException("Unread attribute '$attributeName' at path ${reader.path}")
                    }
                    else{
                        reader.skipAttributeValue()
                    }
                }
                holder.title = reader.nextTextContent()
            }
        }
        // Same attribute handling as title; pubDate is kept as raw text and not parsed into a
        // date.
        childElementBinders["pubDate"] = object : ChildElementBinder<ValueHolder>
        {
            override
                    fun fromXml(reader: XmlReader, typeAdapterConfig: TikXmlConfig, holder: ValueHolder)
            {
                var attributeName:String
                while(reader.hasAttribute())
                {
                    attributeName = reader.nextAttributeName()
                    if(typeAdapterConfig.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns"))
                    {
                        throw IOException("Unread attribute '$attributeName' at path ${reader.path}")
                    }
                    else{
                        reader.skipAttributeValue()
                    }
                }
                holder.pubDate = reader.nextTextContent()
            }
        }
    }

    /**
     * Expects the caller to have already opened the channel element, with its attributes not yet
     * consumed; the caller also closes it, as the child loop below does for each bound child.
     */
    override fun fromXml(reader: XmlReader, typeAdapterConfig: TikXmlConfig): SNSChannel
    {
        val valueHolder = ValueHolder()
        var attrName:String
        var elementName:String

        // Attributes must be drained before child elements can be read; the channel maps none, so
        // each one either throws or is skipped, and xmlns declarations are always skipped.
        while(reader.hasAttribute())
        {
            attrName = reader.nextAttributeName()
            if(typeAdapterConfig.exceptionOnUnreadXml() && !attrName.startsWith("xmlns"))
            {
                throw IOException("Could not map the xml attribute with the name '$attrName' at path ${reader.path} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
            }
            else{
                reader.skipAttributeValue()
            }
        }

        // Alternates between runs of child elements and loose text until neither remains. Text
        // sitting between two item children is rejected or skipped, and then the loop looks for
        // more elements.
        while(true)
        {
            while(reader.hasElement())
            {
                // beginElement has to come before nextElementName, and a matched child is closed
                // with endElement once its binder returns.
                reader.beginElement()
                elementName = reader.nextElementName()
                val childElementBinder = childElementBinders.get(elementName)
                if(childElementBinder != null)
                {
                    childElementBinder.fromXml(reader, typeAdapterConfig, valueHolder)
                    reader.endElement()
                }
                else{
                    if(typeAdapterConfig.exceptionOnUnreadXml())
                    {
                    throw IOException("Could not map the xml element with the tag name <$elementName> at path '${reader.path}' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                }
                else{
                    // skipRemainingElement consumes the rest of the unknown child, so no
                    // endElement follows in this branch.
                    reader.skipRemainingElement()
                }
                }
            }
            if(reader.hasTextContent())
            {
                if(typeAdapterConfig.exceptionOnUnreadXml())
                {
                    throw IOException("Could not map the xml element's text content at path '${reader.path} to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                }
                else{
                    reader.skipTextContent()
                }
            }
            else{
                // With no element and no text left, the channel's content is used up.
                break
            }
        }

        // Fields that never appeared in the input stay null in the result.
        return SNSChannel ( title = valueHolder.title, items = valueHolder.items, pubDate = valueHolder.pubDate)
    }


    /**
     * Writes nothing when value is null; a null elementName falls back to the channel tag.
     */
    override fun toXml(writer: XmlWriter, typeAdapterConfig: TikXmlConfig, value: SNSChannel?, elementName: String?)
    {
        if(value != null)
        {
            if(elementName == null)
            writer.beginElement("channel")
            else
            writer.beginElement(elementName)

            // Each song is written as an item element through the SNSSong adapter, in list order.
            if(value.items != null)
            {
                var itemsList = value.items
                var itemsListSize = itemsList.size
                for(i in 0 until itemsListSize)
                {
                    var itemsListItem = itemsList.get(i)
                    typeAdapterConfig.getTypeAdapter<SNSSong>(SNSSong::class.java).toXml(writer, typeAdapterConfig, itemsListItem, "item")
                }
            }
            // Null fields are left out rather than written as empty elements, and items always
            // precede title and pubDate, whatever order they were read in.
            if(value.title != null)
            {
                writer.beginElement("title")
                if(value.title != null)
                writer.textContent(value.title)
                writer.endElement()
            }
            if(value.pubDate != null)
            {
                writer.beginElement("pubDate")
                if(value.pubDate != null)
                writer.textContent(value.pubDate)
                writer.endElement()
            }
            // Closes the element opened at the top of this method.
            writer.endElement()

        }
    }



    /**
     * Accumulator filled by the binders during one fromXml call; each call makes a fresh one, so
     * nothing carries over between parses.
     */
    internal class ValueHolder
    {
        var items:MutableList<SNSSong>? = null
        var title:String? = null
        var pubDate:String? = null

    }
}
