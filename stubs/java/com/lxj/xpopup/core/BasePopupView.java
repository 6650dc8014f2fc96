package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.FocusFinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

/**
 * Stand-in for XPopup's BasePopupView (com.lxj.xpopup, which can't be had).
 * The popup is a full-screen dimmed layer added to the activity's decor view, over everything, with
 * the layout of getImplLayoutId() inside it.
 */
public abstract class BasePopupView extends FrameLayout {

    /** The config read by show(); null means the defaults. */
    public PopupInfo popupInfo;

    private View implView;
    private boolean showing;
    private OnBackPressedCallback backCallback;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        // Focus can rest on the popup itself, so the back key reaches it (see dispatchKeyEvent).
        setFocusableInTouchMode(true);
    }

    public int getImplLayoutId() {
        return 0;
    }

    /** The root inflated from getImplLayoutId(). */
    public View getPopupImplView() {
        return implView;
    }

    /** Height cap in px; 0 means none. */
    public int getMaxHeight() {
        return 0;
    }

    /** Width cap in px; 0 means none. */
    public int getMaxWidth() {
        return 0;
    }

    /** Wanted width in px; 0 means the kind's default. */
    public int getPopupWidth() {
        return 0;
    }

    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** onCreate: runs once, after the impl layout is inflated. */
    public void onCreate() {
    }

    /** onDismiss: runs after the popup has been removed. */
    public void onDismiss() {
    }

    /** isShow */
    public boolean isShow() {
        return showing;
    }

    /** show: attaches the popup to the activity's window and returns it. */
    public BasePopupView show() {
        if (showing) return this;
        if (popupInfo == null) popupInfo = new PopupInfo();
        Activity activity = getActivity();
        if (implView == null) {
            implView = createImplView();
            addView(implView, implLayoutParams());
            onCreate();
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        // Remote-control keys go to the popup's first focusable view.
        requestFocus();
        // While showing, a back press is the popup's: it dismisses only when the config allows it.
        if (activity instanceof ComponentActivity) {
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (Boolean.TRUE.equals(popupInfo.isDismissOnBackPressed)) dismiss();
                }
            };
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
        }
        return this;
    }

    public void dismiss() {
        if (!showing) return;
        showing = false;
        if (backCallback != null) {
            backCallback.remove();
            backCallback = null;
        }
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
            // Focus, and with it the back key, goes to the popup now on top, if one still shows.
            View top = parent.getChildAt(parent.getChildCount() - 1);
            if (top instanceof BasePopupView) top.requestFocus();
        }
        onDismiss();
    }

    /**
     * The back key is the popup's while focus is in it, before the activity (which may not pass it on
     * to its dispatcher) sees it: it dismisses only when the config allows it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event);
        if (event.getAction() == KeyEvent.ACTION_UP && Boolean.TRUE.equals(popupInfo.isDismissOnBackPressed)) dismiss();
        return true;
    }

    /** The content view; the attached list builds its own instead of inflating a layout. */
    protected View createImplView() {
        return LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
    }

    /** Where the content sits in the dimmed layer; each kind places it its own way. */
    protected FrameLayout.LayoutParams implLayoutParams() {
        return new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxHeight = getMaxHeight();
        if (implView != null && maxHeight > 0 && implView.getMeasuredHeight() > maxHeight) {
            implView.measure(MeasureSpec.makeMeasureSpec(implView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
        }
    }

    /** Like a dialog, arrow keys move the focus only between the popup's own views. */
    @Override
    public View focusSearch(View focused, int direction) {
        View next = FocusFinder.getInstance().findNextFocus(this, focused, direction);
        return next != null ? next : focused;
    }

    /** Touches the content leaves unhandled end here; one outside the content may dismiss. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && Boolean.TRUE.equals(popupInfo.isDismissOnTouchOutside) && !insideImpl(event)) {
            dismiss();
        }
        // The layer keeps every touch from the activity below.
        return true;
    }

    private boolean insideImpl(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        return implView != null && x >= implView.getLeft() && x < implView.getRight()
                && y >= implView.getTop() && y < implView.getBottom();
    }
}
