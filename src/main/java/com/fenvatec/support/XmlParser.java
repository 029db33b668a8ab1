/*
 * Runs a namespace-aware pull parser over a stream and forwards start tags, text and end tags to
 * overridable hooks, then calls onDocumentEnd and returns buildResult. Subclasses keep their own
 * state across the hooks; the hooks do nothing unless overridden.
 */
package com.fenvatec.support;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class XmlParser<T>
{

    public final T parse(InputStream in) throws IOException, XmlPullParserException
    {
        if (in == null)
            throw new IOException("InputStream is null");

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        // A null encoding lets the parser detect it from the document.
        parser.setInput(in, null);

        String tag = null;

        while (true)
        {
            int eventType = parser.next();

            if (eventType == XmlPullParser.END_DOCUMENT)
            {
                break;
            }
            else
            {
                // tag holds the name of the most recent start or end tag, so text after a closing
                // tag, such as whitespace between elements, is reported under that closing tag's
                // name.
                if (XmlPullParser.START_TAG == eventType || XmlPullParser.END_TAG == eventType)
                    tag = parser.getName();

                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        onStartTag(tag, parser);
                        break;
                    case XmlPullParser.TEXT:
                        onText(tag, parser.getText());
                        break;
                    case XmlPullParser.END_TAG:
                        onEndTag(tag);
                        break;
                }
            }
        }

        onDocumentEnd();

        return buildResult();
    }

    protected void onEndTag(String name)
    {
    }

    protected void onText(String name, String value)
    {
    }

    protected void onStartTag(String name, XmlPullParser parser)
    {
    }

    public abstract T buildResult();

    protected void onDocumentEnd()
    {
    }
}
