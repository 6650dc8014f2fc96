/*
 * A FrameLayout that lets the user drag its content downward and reports a dismiss once a drag is
 * released far enough or fast enough. onInterceptTouchEvent takes over a downward move from the
 * children once it passes the touch slop, but only if no visible descendant can still scroll up.
 * From then on onTouchEvent moves the layout by setting translationY. touchStartY and dragging are
 * shared by both handlers. On release the layout either calls dismissListener or snaps back to
 * zero.
 */
package com.github.tvbox.osc.ui.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.base.DialogDismissListener;
import androidx.base.DialogWrapper;
import androidx.base.OnDismissListener;

/**
 * 一个容器；下滑关闭弹窗的容器
 */
public class SwipeDownDismissLayout extends FrameLayout {
    public OnDismissListener dismissListener;
    public final int touchSlop;         // 触发拖拽的最小距离
    public final float dismissVelocity; // 触发关闭的最小速度
    /**
     * Y of the last ACTION_DOWN in this view's coordinates; both touch handlers measure dy from
     * it.
     */
    public float touchStartY;
    /**
     * Set once a downward drag is taken over and cleared on ACTION_UP or ACTION_CANCEL; only a
     * release during a drag can dismiss.
     */
    public boolean dragging;
    /**
     * Obtained lazily on the first event in onTouchEvent, then recycled and set to null at the end
     * of each gesture.
     */
    public VelocityTracker velocityTracker;

    public SwipeDownDismissLayout(@NonNull Context context) {
        this(context, null);
    }

    public SwipeDownDismissLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeDownDismissLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        // A fling must be four times the system's minimum fling speed to dismiss, so an ordinary
        // fast scroll does not count.
        dismissVelocity = vc.getScaledMinimumFlingVelocity() * 4f;
    }

    /** 递归探测是否有可向上滚动的后代（自身不算）；有则允许在该方向正常滚动 */
    public final boolean hasScrollableChild(View v) {
        // canScrollVertically(-1) is true when a view is not yet at its top. The layout itself is
        // excluded so its own translation never blocks the check.
        if (v != this && v.getVisibility() == VISIBLE && v.canScrollVertically(-1)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasScrollableChild(g.getChildAt(i))) return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        switch (action) {
            // ACTION_DOWN is never intercepted, so children still get taps; it only records the
            // start point and clears any old drag.
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - touchStartY;
                // 若子树内部也能向上滚动，则不接管
                if (dy > touchSlop && !hasScrollableChild(this)) {
                    dragging = true;
                    // Returning true takes the rest of the gesture from the children. Further
                    // events arrive at onTouchEvent with dragging already set.
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // The tracker must see every event of the gesture, including the DOWN, for the velocity
        // read on release to be right.
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                // Consuming DOWN makes the framework send the following MOVE and UP events to this
                // view.
                return true;

            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - touchStartY;
                // 若尚未拖拽，且满足阈值并且无内部滚动空间，则转入拖拽
                if (!dragging && dy > touchSlop && !hasScrollableChild(this)) {
                    dragging = true;
                }
                if (dragging) {
                    // 只允许向下，防止回弹到负值
                    float ty = Math.max(0, dy);
                    setTranslationY(ty);
                    return true; // 消费拖拽
                }
                // Moves are consumed even before a drag starts, so the gesture stays with this
                // view.
                return true;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float ty = getTranslationY();
                float vY = 0f;
                if (velocityTracker != null) {
                    // The unit is 1000, so the velocity is in pixels per second and can be
                    // compared with dismissVelocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    vY = velocityTracker.getYVelocity(); // 向下为正
                }
                boolean wasDragging = dragging;
                dragging = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                // Example: with a height of 800px and density 2, the limit is max(200, 192) =
                // 200px, so a drag to translation 210 dismisses. A slow 150px drag snaps back
                // unless its speed beats dismissVelocity.
                boolean shouldDismiss = wasDragging &&
                        (ty > Math.max(getHeight() * 0.25f,
                                96 * getResources().getDisplayMetrics().density) ||
                                vY > dismissVelocity);
                if (shouldDismiss) {
                    if (dismissListener != null) {
                        // The translation is left where it is, and closing is up to the listener;
                        // with no listener the view stays shifted down.
                        dismissListener.onDismiss();
                    }
                } else {
                    setTranslationY(0f);
                }
                return true;
            }
        }
        // Only actions other than DOWN, MOVE, UP and CANCEL reach FrameLayout's default handling.
        return super.onTouchEvent(ev);
    }

    public void setOnDismiss(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

}
