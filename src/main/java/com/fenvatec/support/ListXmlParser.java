package com.fenvatec.support;

import java.util.ArrayList;
import java.util.List;

public class ListXmlParser<T> extends XmlParser
{
    private final List<T> items = new ArrayList<>();

    @Override
    public final Object buildResult()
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
