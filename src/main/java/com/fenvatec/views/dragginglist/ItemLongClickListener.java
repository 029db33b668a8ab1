package com.fenvatec.views.dragginglist;

import android.view.View;
import android.widget.AdapterView;

/**
 * Starts a drag on a long press: the row under the finger is drawn as the hover, its neighbours
 * are recorded and the row itself is hidden until the drop.
 */
final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private final DynamicListView listView;

    ItemLongClickListener(DynamicListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        listView.hoverOffset = 0;
        int downPosition = listView.pointToPosition(listView.downX, listView.downY);
        View selectedView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
        listView.mobileItemId = listView.getAdapter().getItemId(downPosition);
        listView.hoverDrawable = listView.createHoverDrawable(selectedView);
        selectedView.setVisibility(View.INVISIBLE);
        listView.isDragging = true;
        listView.updateNeighbours(listView.mobileItemId);
        return true;
    }
}
