/*
 * Builds FeedItems from XmlParser events: each item start tag commits the previous item and begins
 * a new one, flags record whether text belongs to a title, description or link, and the last item
 * is committed at document end. Text before the first item, such as the channel title, is ignored.
 */
package com.fenvatec.support;

import android.text.Html;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

final class RssParser extends ListXmlParser<FeedItem>
{
    private FeedItem currentItem;
    private boolean inTitle;
    private boolean inDescription;
    private boolean inLink;

    @Override
    protected final void onEndTag(String name)
    {
        if ("title".equals(name))
            inTitle = false;
        else if ("description".equals(name))
            inDescription = false;
        else if ("link".equals(name))
            inLink = false;
    }

    @Override
    protected final void onText(String name, String text)
    {
        if (currentItem != null && (inTitle || inDescription || inLink))
        {
            // Title and description go through Html.fromHtml to drop markup, with tabs and
            // newlines turned into spaces and the ends trimmed; links are stored as received.
            if (!inLink)
                text = Html.fromHtml(text).toString().replaceAll("\t|\n", " ").trim();

            if (inTitle)
                currentItem.title = text;
            else if (inDescription)
                currentItem.description = text;
            else if (inLink)
                currentItem.link = text;
        }
    }

    @Override
    protected final void onStartTag(String name, XmlPullParser parser)
    {
        if ("item".equals(name))
        {
            if (currentItem != null)
                addItem(currentItem);

            currentItem = new FeedItem();
        }

        // Every start tag resets the flags, so a tag nested inside a title or description stops
        // later text of that element from being recorded.
        inTitle = "title".equals(name);
        inDescription = "description".equals(name);
        inLink = "link".equals(name);
    }

    @Override
    protected final void onDocumentEnd()
    {
        List<FeedItem> items = getItems();

        // The identity check keeps the last item from being added twice.
        if (currentItem != null && (items.isEmpty() || currentItem != items.get(items.size() - 1)))
            addItem(currentItem);
    }
}
