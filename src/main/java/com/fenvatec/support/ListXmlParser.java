/*
 * Gathers items supplied by subclasses in one list, which buildResult and getItems both return
 * directly; nothing clears it, so a second parse on the same instance appends to the first.
 */
package com.fenvatec.support;

import java.util.ArrayList;
import java.util.List;

public class ListXmlParser<T> extends XmlParser<List<T>>
{
    private final List<T> items = new ArrayList<>();

    @Override
    public final List<T> buildResult()
    {
        return items;
    }

    protected final void addItem(T item)
    {
        this.items.add(item);
    }

    public final List<T> getItems()
    {
        return items;
    }
}
