package com.fenvatec.views.dragginglist;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Shows the list DynamicListView reorders. Each item keeps the id it was given here wherever it
 * moves, which lets the view follow a row across swaps. The adapter does not declare the ids stable
 * to the list: then a swap rebinds each row view at its position, so the view the drag hid is the
 * one that shows the dragged item.
 */
public class DynamicListAdapter<T> extends ArrayAdapter<T> {

    private final HashMap<T, Integer> ids = new HashMap<T, Integer>();

    public DynamicListAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
        for (int i = 0; i < objects.size(); i++) {
            ids.put(objects.get(i), i);
        }
    }

    /**
     * A position outside the list gives -1.
     */
    @Override
    public long getItemId(int position) {
        if (position < 0 || position >= getCount()) {
            return -1;
        }
        return ids.get(getItem(position));
    }
}
