/*
 * Maps an item XML element to and from SNSSong, collecting values in a mutable holder and building
 * the immutable SNSSong once the element has been fully read. fromXml drains the item's
 * attributes, then routes each child to the binder registered under its exact tag, including the
 * prefixed media:thumbnail tag, whose contents go to the adapter the config returns for
 * SNSMediaThumbnail. The text children link, description, title and pubDate are stored verbatim,
 * and title fills songTitle. toXml writes the non-null fields back in a fixed order. The config's
 * exceptionOnUnreadXml setting decides throughout whether unknown attributes, elements or loose
 * text throw IOException or are skipped.
 */
package com.prinorel.core.network.responses.recent_songs.securenetsystems

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import java.io.IOException

// TikXml resolves this adapter by the name "<model class>$$TypeAdapter".
open class `SNSSong$$TypeAdapter`: TypeAdapter<SNSSong> {
    /**
     * Lookups use the tag name exactly as the reader returns it, prefix included, as the
     * media:thumbnail key shows.
     */
    private val childElementBinders: MutableMap<String, ChildElementBinder<ValueHolder>> =
    mutableMapOf<String, ChildElementBinder<ValueHolder>>()
    
    init
    {
            // The thumbnail adapter reads this element's attributes and children itself; a second
            // media:thumbnail child replaces the first.
            childElementBinders["media:thumbnail"] = object : ChildElementBinder<ValueHolder>
            {
                override
                fun fromXml(reader: XmlReader, typeAdapterConfig: TikXmlConfig, holder: ValueHolder)
                {
                    holder.thumbnail = typeAdapterConfig.getTypeAdapter<SNSMediaThumbnail>(SNSMediaThumbnail::class.java).fromXml(reader, typeAdapterConfig)
                }
            }
            // link is stored as raw text; nothing here checks that it is a URL.
            childElementBinders["link"] = object : ChildElementBinder<ValueHolder>
            {
                override
                fun fromXml(reader: XmlReader, typeAdapterConfig: TikXmlConfig, holder: ValueHolder)
                {
                    var attributeName:String
                    // No attributes are mapped on link. With exceptionOnUnreadXml on, the first
                    // non-xmlns attribute throws; otherwise each one is skipped before the text is
                    // read.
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
                    holder.link = reader.nextTextContent()
                }
            }
            // description is stored unaltered here; HTML is stripped only later, when
            // SNSSong.artist is read.
            childElementBinders["description"] = object : ChildElementBinder<ValueHolder>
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
                    holder.description = reader.nextTextContent()
                }
            }
            // The title tag fills songTitle, because SNSSong's own title is a property derived
            // from songTitle.
            childElementBinders["title"] = object : ChildElementBinder<ValueHolder>
            {
                override
                fun fromXml(reader: XmlReader, typeAdapterConfig: TikXmlConfig, holder: ValueHolder)
                {
                    var attributeName:String
                    // With exceptionOnUnreadXml on, <title type="html">Song</title> throws for
                    // type; otherwise type is skipped and songTitle becomes Song.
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
                    holder.songTitle = reader.nextTextContent()
                }
            }
            // pubDate is kept as text; a repeated pubDate child overwrites the earlier value.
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
     * Expects the caller to have opened the item element and to close it after this returns, as
     * the channel adapter's loop does around its item binder.
     */
    override fun fromXml(reader: XmlReader, typeAdapterConfig: TikXmlConfig): SNSSong
    {
        val valueHolder = ValueHolder()
        var attrName:String
        var elementName:String
        
        // The item maps no attributes of its own, so each one is rejected when
        // exceptionOnUnreadXml is on and skipped otherwise; xmlns declarations are always skipped.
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

        // Keeps reading child elements and any text between them until neither is left. Text
        // sitting between title and link is rejected or skipped, and element reading then resumes.
        while(true)
        {
            while(reader.hasElement())
            {
                // beginElement has to precede nextElementName; a matched child is then closed with
                // endElement once its binder has consumed its content.
                reader.beginElement()
                elementName = reader.nextElementName()
                // An element such as guid or enclosure has no binder here, so it is an error when
                // exceptionOnUnreadXml is on and is skipped otherwise.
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
                    // skipRemainingElement consumes the unknown child through its end, which is
                    // why endElement is not called here.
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
                // With neither an element nor text remaining, the item's content is used up.
                break
            }
        }
        
        // A child that never appeared leaves its field null; for example, an item without
        // media:thumbnail gives a null thumbnail, so hasThumbUrl is false.
        return SNSSong ( songTitle = valueHolder.songTitle, thumbnail = valueHolder.thumbnail, link = valueHolder.link, description = valueHolder.description, pubDate = valueHolder.pubDate)
    }


    /**
     * A null value writes nothing; a null elementName falls back to item, while the channel
     * adapter passes item explicitly.
     */
    override fun toXml(writer: XmlWriter, typeAdapterConfig: TikXmlConfig, value: SNSSong?, elementName: String?)
    {
        if(value != null)
        {
            if(elementName == null)
            writer.beginElement("item")
            else
            writer.beginElement(elementName)
            
            // The thumbnail is written through its own adapter under the media:thumbnail tag,
            // which matches the key fromXml looks up.
            if(value.thumbnail != null)
            {
                typeAdapterConfig.getTypeAdapter<SNSMediaThumbnail>(SNSMediaThumbnail::class.java).toXml(writer, typeAdapterConfig, value.thumbnail, "media:thumbnail")
            }
            // Each text field is written only when non-null, so absent values produce no empty
            // element. The fixed order need not match the order read, since fromXml accepts
            // children in any order.
            if(value.link != null)
            {
                writer.beginElement("link")
                if(value.link != null)
                writer.textContent(value.link)
                writer.endElement()
            }
            if(value.description != null)
            {
                writer.beginElement("description")
                if(value.description != null)
                writer.textContent(value.description)
                writer.endElement()
            }
            // songTitle goes back out under the title tag, mirroring the title binder.
            if(value.songTitle != null)
            {
                writer.beginElement("title")
                if(value.songTitle != null)
                writer.textContent(value.songTitle)
                writer.endElement()
            }
            if(value.pubDate != null)
            {
                writer.beginElement("pubDate")
                if(value.pubDate != null)
                writer.textContent(value.pubDate)
                writer.endElement()
            }
            // Closes the element opened at the start of this method.
            writer.endElement()
            
        }
    }

    /**
     * Per-call accumulator: fromXml creates a new one each time, and the binders fill it as
     * children arrive.
     */
    internal class ValueHolder
    {
        var songTitle:String? = null
        var link:String? = null
        var description:String? = null
        var pubDate:String? = null
        var thumbnail:SNSMediaThumbnail? = null
    }
}
