package com.soltenia.speedx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * Horizontal pager. It shows one of its adapter's views at a time, as wide as itself, and a
 * horizontal swipe flips to the next or previous one. Every page stays attached, so views in
 * pages that are not shown can still be found.
 */
public class ViewFlow
extends ViewGroup {
    // A swipe longer than this part of the width flips the page
    private static final float FLIP_FRACTION = 0.25f;

    private final Scroller scroller;
    private final int touchSlop;
    private CircleFlowIndicator indicator;
    private int currentPage;
    private float downX;
    private float lastX;
    private boolean dragging;

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Replaces the pages with the adapter's views and shows the first one.
     * 
     * @param adapter Page source.
     */
    public void setAdapter(Adapter adapter) {
        removeAllViews();
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            addView(adapter.getView(i, null, this));
        }
        currentPage = 0;
        scroller.forceFinished(true);
        scrollTo(0, 0);
        updateIndicator();
    }

    /**
     * Sets the view that shows which page is current.
     * 
     * @param indicator Page indicator.
     */
    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        updateIndicator();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        final int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        final int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0, count = getChildCount(); i < count; i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Keeps the current page in view when the size changes
        if (changed) {
            scroller.forceFinished(true);
            scrollTo(currentPage * width, 0);
            updateIndicator();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = event.getX();
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(event.getX() - downX) > touchSlop) {
                dragging = true;
                lastX = event.getX();
            }
            break;
        default:
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int width = getWidth();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            scroller.forceFinished(true);
            downX = lastX = event.getX();
            dragging = true;
            break;
        case MotionEvent.ACTION_MOVE:
            if (dragging) {
                final int maxScroll = Math.max(0, (getChildCount() - 1) * width);
                final int x = getScrollX() + (int) (lastX - event.getX());
                scrollTo(Math.max(0, Math.min(maxScroll, x)), 0);
                lastX = event.getX();
                updateIndicator();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                final float moved = downX - event.getX();
                int page = currentPage;
                if (moved > width * FLIP_FRACTION) {
                    page++;
                } else if (-moved > width * FLIP_FRACTION) {
                    page--;
                }
                snapToPage(page);
                dragging = false;
            }
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Keys or a controller may move the focus to another page: show that page
        super.requestChildFocus(child, focused);
        final int page = indexOfChild(child);
        if (page >= 0 && page != currentPage) {
            snapToPage(page);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            updateIndicator();
            postInvalidate();
        }
    }

    // Scrolls smoothly to the given page, clamped to the pages there are
    private void snapToPage(int page) {
        currentPage = Math.max(0, Math.min(getChildCount() - 1, page));
        final int dx = currentPage * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(400, Math.abs(dx) + 100));
        invalidate();
    }

    private void updateIndicator() {
        if (null != indicator) {
            final int width = getWidth();
            indicator.setPosition(
                width > 0 ? (float) getScrollX() / width : currentPage, getChildCount()
            );
        }
    }
}
