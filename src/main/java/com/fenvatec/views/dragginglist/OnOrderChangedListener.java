package com.fenvatec.views.dragginglist;

/**
 * Told when a dragged row is dropped, so the list's new order can be stored.
 */
public interface OnOrderChangedListener {

    void saveCommandOrder();
}
