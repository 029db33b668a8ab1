/*
 * A ListView whose rows can be reordered by dragging a bitmap snapshot of a row. No method in this
 * class sets isDragging to true or assigns hoverDrawable, so a drag starts through these
 * package-visible fields, with createHoverDrawable and updateNeighbours as helpers. During a drag,
 * onTouchEvent moves the snapshot with the finger, dispatchDraw paints it above the rows, and
 * swapWithNeighbour swaps entries in items whenever the snapshot passes the row above or below.
 * autoScroll nudges the list at its edges, and handleRelease animates the snapshot onto the row's
 * final place and calls saveCommandOrder on the listener. The adapter must be a DynamicListAdapter
 * showing the same list passed to setList, because swaps change items in place and then notify the
 * adapter.
 */
package com.fenvatec.views.dragginglist;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class DynamicListView extends ListView {
    private static final TypeEvaluator<Rect> BOUNDS_EVALUATOR = new BoundsEvaluator();
    /**
     * Serves both as the border stroke width of the hover bitmap and, divided by screen density,
     * as the auto-scroll step.
     */
    private final int scrollAreaWidth = 15;
    final int scrollDuration = 150;
    private final int scrollThreshold = 15;
    private int currentY = -1;
    int downY = -1;
    int downX = -1;
    /**
     * Extra vertical shift added to the snapshot's top while it follows the finger. Nothing in
     * this class changes it from 0.
     */
    int hoverOffset = 0;
    BitmapDrawable hoverDrawable;
    boolean isDragging = false;
    /**
     * hoverBounds starts as a copy of originalBounds and is moved by the finger. Both are read
     * during a drag, so createHoverDrawable must have set them first.
     */
    private Rect hoverBounds;
    private Rect originalBounds;
    boolean needsScroll = false;
    private int scrollStep = 0;
    /**
     * The same list object the adapter shows, set through setList. swap rearranges it in place.
     */
    public ArrayList<Object> items;
    private final int noPosition = -1;
    /**
     * Adapter ids of the row above, the dragged row and the row below; -1 means none.
     */
    long aboveItemId = -1;
    long mobileItemId = -1;
    long belowItemId = -1;
    private final int invalidPointer = -1;
    private int activePointerId = invalidPointer;
    /**
     * A release that comes while pendingScrolls is not 0 sets pendingDrop instead of finishing.
     * This class only reads pendingScrolls.
     */
    boolean pendingDrop = false;
    int pendingScrolls = 0;

    private AdapterView.OnItemLongClickListener longClickListener = new ItemLongClickListener(this);

    private AbsListView.OnScrollListener scrollListener = new ScrollListener(this);
    private OnOrderChangedListener listener;

    public DynamicListView(Context context) {
        super(context);
        init(context);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setListener(OnOrderChangedListener listener) {
        this.listener = listener;
    }

    public void init(Context context) {
        setOnItemLongClickListener(longClickListener);
        setOnScrollListener(scrollListener);
        // For example, at density 2.0 this is (int)(15 / 2.0) = 7 pixels per scroll, and at
        // density 1.0 it is 15.
        scrollStep = (int) (scrollAreaWidth / context.getResources().getDisplayMetrics().density);
    }

    BitmapDrawable createHoverDrawable(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        int top = view.getTop();
        int left = view.getLeft();

        Bitmap resultBitmap = createBorderedBitmap(view);

        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), resultBitmap);
        // Bounds come from the row's own position in the list, so the snapshot starts exactly over
        // the row.
        originalBounds = new Rect(left, top, left + width, top + height);
        hoverBounds = new Rect(originalBounds);
        bitmapDrawable.setBounds(hoverBounds);

        return bitmapDrawable;
    }

    private Bitmap createBorderedBitmap(View view) {
        Bitmap bitmap = captureView(view);
        Canvas canvas = new Canvas(bitmap);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the bitmap edge, so only about half of its 15px width falls
        // inside the bitmap.
        paint.setStrokeWidth(scrollAreaWidth);
        paint.setColor(Color.BLACK);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawRect(rect, paint);
        return bitmap;
    }

    private Bitmap captureView(View view) {
        // The bitmap takes the view's current size, so the row must already be laid out with a
        // non-zero width and height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    void updateNeighbours(long itemId) {
        // getPositionForId finds only rows that are on screen. The neighbour ids are read from the
        // adapter at that position minus and plus one.
        final int position = getPositionForId(itemId);
        DynamicListAdapter adapter = (DynamicListAdapter) getAdapter();
        aboveItemId = adapter.getItemId(position - 1);
        belowItemId = adapter.getItemId(position + 1);
    }

    public View getViewForId(long itemId) {
        int firstVisiblePosition = getFirstVisiblePosition();
        DynamicListAdapter adapter = ((DynamicListAdapter) getAdapter());
        // Child i maps to adapter position firstVisiblePosition + i; for example, with first
        // visible position 4, child 2 is position 6. Rows scrolled off screen give null.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            int position = firstVisiblePosition + i;
            long id = adapter.getItemId(position);
            if (id == itemId) {
                return v;
            }
        }
        return null;
    }

    public int getPositionForId(long itemId) {
        View v = getViewForId(itemId);
        if (v == null) {
            // -1 when the row is not currently on screen.
            return noPosition;
        } else {
            return getPositionForView(v);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the snapshot sits above the rows.
        if (hoverDrawable != null) {
            hoverDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The mask strips the pointer index, so a multi-touch action is treated by its kind alone.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            downX = (int) event.getX();
            downY = (int) event.getY();
            // The first finger's id is kept so that later moves and pointer-ups refer to the same
            // finger.
            activePointerId = event.getPointerId(0);
            break;
        case MotionEvent.ACTION_MOVE:
            if (activePointerId == invalidPointer) {
                break;
            }
            int pointerIndex = event.findPointerIndex(activePointerId);
            currentY = (int) event.getY(pointerIndex);
            int dy = currentY - downY;
            if (isDragging) {
                // For example, with downY 100 and currentY 130, the snapshot's top moves to
                // originalBounds.top + 30 + hoverOffset.
                hoverBounds.offsetTo(originalBounds.left, originalBounds.top + dy + hoverOffset);
                hoverDrawable.setBounds(hoverBounds);
                invalidate();
                swapWithNeighbour();
                // needsScroll is cleared and recomputed on each move, so auto-scroll goes on only
                // while the snapshot still touches an edge.
                needsScroll = false;
                updateNeedsScroll();
                // While an item is dragged the move is not passed on to the list
                return false;
            }
            break;
        case MotionEvent.ACTION_UP:
            handleRelease();
            break;
        case MotionEvent.ACTION_CANCEL:
            cancelDrag();
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // Index of the finger that went up. Only lifting the tracked finger ends the drag.
            pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int pointerId = event.getPointerId(pointerIndex);
            if (pointerId == activePointerId) {
                handleRelease();
            }
            break;
        }
        // Events that are not part of a drag go on to the normal list handling.
        return super.onTouchEvent(event);
    }

    // Swaps the dragged item with the item above or below once the hover view has passed it
    final void swapWithNeighbour() {
        // touchY is the snapshot's current top, compared with each neighbour's top. For example, a
        // snapshot top of 210 against a row below at 200 triggers a swap with that row.
        int deltaY = currentY - downY;
        int touchOffset = originalBounds.top + hoverOffset;
        int touchY = touchOffset + deltaY;
        View belowView = getViewForId(belowItemId);
        View mobileView = getViewForId(mobileItemId);
        View aboveView = getViewForId(aboveItemId);
        boolean isBelow = (belowView != null && touchY > belowView.getTop());
        boolean isAbove = (aboveView != null && touchY < aboveView.getTop());

        if (isBelow || isAbove) {

            // If both tests pass, the row below is chosen.
            final long switchItemId = isBelow ? belowItemId : aboveItemId;
            View switchView = isBelow ? belowView : aboveView;
            final int originalItem = getPositionForView(mobileView);

            // If the neighbour is not on screen, only the neighbour ids are refreshed and nothing
            // is swapped.
            if (switchView == null) {
                updateNeighbours(mobileItemId);
                return;
            }

            final int switchItem = getPositionForView(switchView);

            swap(items, originalItem, switchItem);

            ((BaseAdapter) getAdapter()).notifyDataSetChanged();

            // Later deltas are counted from the swap point, while the PreDrawListener receives the
            // deltaY from before the reset.
            downY = currentY;
            final int switchViewStartTop = switchView.getTop();

            // Views keep their positions while the data moves. The view that held the dragged item
            // now shows the neighbour and is made visible, and the neighbour's old view now shows
            // the dragged item and is hidden under the snapshot.
            mobileView.setVisibility(View.VISIBLE);
            switchView.setVisibility(View.INVISIBLE);

            // Neighbours are recomputed around the dragged item's new position.
            updateNeighbours(mobileItemId);

            final ViewTreeObserver observer = getViewTreeObserver();
            // The listener runs before the next draw, after layout has placed the rebound rows,
            // and gets the switch id, the old deltaY and the neighbour's old top.
            observer.addOnPreDrawListener(new PreDrawListener(this, observer, switchItemId, deltaY, switchViewStartTop));

        }
    }

    private void swap(ArrayList list, int first, int second) {
        Object obj = list.get(first);
        list.set(first, list.get(second));
        list.set(second, obj);
    }

    final void handleRelease() {
        View mobileView = getViewForId(mobileItemId);
        if (isDragging || pendingDrop) {
            isDragging = false;
            pendingDrop = false;
            needsScroll = false;
            activePointerId = invalidPointer;

            // The drop is finished later if the list is still scrolling
            if (pendingScrolls != 0) {
                // The drag flags are already cleared, but pendingDrop keeps the release open: a
                // later call with pendingDrop set enters this branch again even though isDragging
                // is now false.
                pendingDrop = true;
            } else {
                // The target is the dragged row's current top, so the snapshot slides from where
                // the finger left it onto the row.
                hoverBounds.offsetTo(originalBounds.left, mobileView.getTop());
                ObjectAnimator hoverViewAnimator = ObjectAnimator.ofObject(hoverDrawable, "bounds", BOUNDS_EVALUATOR, hoverBounds);
                hoverViewAnimator.addUpdateListener(new AnimationUpdateListener(this));
                hoverViewAnimator.addListener(new AnimationEndListener(this, mobileView));
                hoverViewAnimator.start();

                // The new order is reported as soon as the settle animation starts, not when it
                // ends.
                if (listener != null) {
                    listener.saveCommandOrder();
                }
            }

        } else {
            // A release with no drag only resets the tracking fields.
            cancelDrag();
        }
    }

    private void cancelDrag() {
        View mobileView = getViewForId(mobileItemId);
        if (isDragging) {
            // Drops the snapshot without animation, shows the row again and puts the ids back to
            // -1.
            aboveItemId = noPosition;
            mobileItemId = noPosition;
            belowItemId = noPosition;
            mobileView.setVisibility(View.VISIBLE);
            hoverDrawable = null;
            invalidate();
        }
        // These reset even when no drag was active.
        isDragging = false;
        needsScroll = false;
        activePointerId = invalidPointer;
    }

    final void updateNeedsScroll() {
        needsScroll = autoScroll(hoverBounds);
    }

    // Scrolls the list when the hover view touches its top or bottom edge
    public boolean autoScroll(Rect r) {
        int scrollY = computeVerticalScrollOffset();
        final int parentHeight = getHeight();
        int extent = computeVerticalScrollExtent();
        int range = computeVerticalScrollRange();
        int hoverViewTop = r.top;
        int hoverHeight = r.height();

        // Scrolls up by scrollStep when the snapshot's top reaches 0 and the list is not at its
        // top. With a 7px step, each move at the edge scrolls 7px.
        if (hoverViewTop <= 0 && scrollY > 0) {
            smoothScrollBy(-scrollStep, 0);
            return true;
        }
        // Scrolls down when the snapshot's bottom reaches the view height and content remains
        // below, meaning the offset plus the visible extent is still less than the total range.
        if (hoverViewTop + hoverHeight >= parentHeight && (scrollY + extent) < range) {
            smoothScrollBy(scrollStep, 0);
            return true;
        }
        // false means the snapshot touches neither edge, so needsScroll stays false.
        return false;
    }

    public void setList(ArrayList list) {
        // Must be the list the adapter was built from. ScriptActivity passes the same ArrayList to
        // both.
        this.items = list;
    }

}
