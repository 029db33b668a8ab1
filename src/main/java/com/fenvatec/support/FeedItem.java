/*
 * Holds one parsed feed entry, whose description can be split into sentences with the title
 * optionally placed first.
 */
package com.fenvatec.support;

import java.util.List;

import app.util.Helpers;

public final class FeedItem
{
    public String title;
    public String description = "";
    public String link = "";

    public final List<String> splitWords(boolean addTitle)
    {
        List<String> list = Helpers.splitSentences(description);

        if (addTitle)
            list.add(0, title);

        return list;
    }
}
