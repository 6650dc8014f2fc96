package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.DragOrientation;

/**
 * Stand-in for XPopup's PositionPopupView (the library can't be had): a freely placed bar, here at the
 * top of the screen, that is dismissed by dragging it in getDragOrientation()'s direction.
 */
public class PositionPopupView extends BasePopupView {

    private float downX;
    private float downY;
    private boolean dragging;

    public PositionPopupView(Context context) {
        super(context);
    }

    public DragOrientation getDragOrientation() {
        return DragOrientation.DragToLeft;
    }

    @Override
    protected FrameLayout.LayoutParams implLayoutParams() {
        int width = getPopupWidth() > 0 ? getPopupWidth() : LayoutParams.WRAP_CONTENT;
        return new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A drag is taken from the content's clickable views once it passes the touch slop.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            dragging = dragDistance(event) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dragging = false;
            // A third of the content's size in the drag direction dismisses it.
            DragOrientation o = getDragOrientation();
            boolean across = o == DragOrientation.DragToLeft || o == DragOrientation.DragToRight;
            int size = across ? getPopupImplView().getWidth() : getPopupImplView().getHeight();
            if (dragDistance(event) > size / 3f) dismiss();
        }
        return true;
    }

    private float dragDistance(MotionEvent event) {
        switch (getDragOrientation()) {
            case DragToRight: return event.getX() - downX;
            case DragToLeft: return downX - event.getX();
            case DragToUp: return downY - event.getY();
            default: return event.getY() - downY;
        }
    }
}
