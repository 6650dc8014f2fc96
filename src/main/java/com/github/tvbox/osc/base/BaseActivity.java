/*
 * The base class's onCreate runs a fixed sequence. It sets edge-to-edge layout and optional
 * keep-on and full-screen flags. It sets the content from getLayoutId or initBinding, then pads
 * the content root for the system bars. It wires the first TitleBar found, registers with
 * EventBus, and calls the subclass's init last. The loading and empty states are attached with
 * LoadSir only when first shown; hideLoading acts only once they exist. Subclasses change
 * behaviour by overriding the hooks. The base EventBus subscribers do nothing.
 */
package com.github.tvbox.osc.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.base.AppEvent;
import androidx.base.WallpaperChangedEvent;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.github.tvbox.osc.callback.EmptyCallback;
import com.github.tvbox.osc.callback.LoadingCallback;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every screen: window flags, content from a layout id or a binding, the title bar's
 * callbacks, loading and empty states over a view, and the app's EventBus events.
 */
public abstract class BaseActivity extends AppCompatActivity implements OnTitleBarListener {
    /**
     * mLoadService stays null until loadService or bindStateView attaches LoadSir to a view.
     */
    public LoadService mLoadService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is laid out edge to edge; useSystemBarPadding decides who keeps it off the bars.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        if (keepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (isFullScreen()) {
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            // The bars are hidden; a swipe shows them for a while, then they hide again.
            controller.hide(WindowInsetsCompat.Type.systemBars());
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
        // Zero or any negative id, such as the default -1, leads to initBinding instead.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        } else {
            initBinding();
        }
        // contentRoot is read only after the content is set; before that the content frame has no
        // child and the result is null.
        View root = contentRoot();
        if (root != null && useSystemBarPadding()) {
            ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Each insets pass replaces the root's own padding with the bar sizes. Returning
                // the insets unchanged leaves them available to child views too.
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            });
        }
        // A null root gives a null title bar, because null is never an instance of TitleBar or
        // ViewGroup.
        TitleBar titleBar = findTitleBar(root);
        if (titleBar != null) {
            titleBar.setOnTitleBarListener(this);
            titleBar.getLeftView().setVisibility(showBackButton() ? View.VISIBLE : View.GONE);
        }
        // Registering before init means subscribers are live while the subclass sets up. onDestroy
        // unregisters them in the matching step.
        EventBus.getDefault().register(this);
        // init runs last, so the subclass sees its content, padding and title bar listener already
        // in place.
        init();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public View contentRoot() {
        ViewGroup content = findViewById(android.R.id.content);
        // The first child of android.R.id.content is the view that setContentView or the binding
        // placed there.
        return content != null && content.getChildCount() > 0 ? content.getChildAt(0) : null;
    }

    /**
     * Searches depth-first in child order and returns the first TitleBar found, or null.
     */
    public static TitleBar findTitleBar(View view) {
        if (view instanceof TitleBar) {
            return (TitleBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBar found = findTitleBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** -1: the content comes from initBinding. */
    public int getLayoutId() {
        return -1;
    }

    public void initBinding() {
    }

    public abstract void init();

    public boolean isFullScreen() {
        return false;
    }

    public boolean keepScreenOn() {
        return false;
    }

    public boolean isReadOnly(boolean readOnly) {
        return false;
    }

    public boolean shouldHandle(boolean flag) {
        return false;
    }

    public boolean shouldUseDefault() {
        return true;
    }

    public boolean useSystemBarPadding() {
        return true;
    }

    public boolean hasTitleBar() {
        return false;
    }

    public boolean showBackButton() {
        return false;
    }

    public boolean allowBackPress() {
        return false;
    }

    /** The view the loading and empty states cover; null for none. */
    public View getLoadSirView() {
        return contentRoot();
    }

    /** A click on the empty state asks for the first page again. */
    public void loadFirstPageIfIdle() {
    }

    /** Moves the loading and empty states onto the given view. */
    public void bindStateView(View view) {
        // LoadSir wraps the view. A click on the retry state calls loadFirstPageIfIdle. Calling
        // this again replaces mLoadService with a new one on the given view.
        mLoadService = LoadSir.getDefault().register(view, v -> loadFirstPageIfIdle());
    }

    public LoadService loadService() {
        // The first call attaches the states to getLoadSirView. With no target view, the method
        // returns null and the callers show nothing.
        if (mLoadService == null) {
            View target = getLoadSirView();
            if (target == null) {
                return null;
            }
            bindStateView(target);
        }
        return mLoadService;
    }

    public void showLoading() {
        if (loadService() != null) {
            mLoadService.showCallback(LoadingCallback.class);
        }
    }

    public void showEmpty() {
        if (loadService() != null) {
            mLoadService.showCallback(EmptyCallback.class);
        }
    }

    public void hideLoading() {
        // No service is created here, so hiding before anything was shown does nothing.
        if (mLoadService != null) {
            mLoadService.showSuccess();
        }
    }

    @Override
    public void onLeftClick(TitleBar titleBar) {
        // The title bar's left button acts like the system back press.
        onBackPressed();
    }

    @Override
    public void onRightClick(TitleBar titleBar) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(AppEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWallpaperChanged(WallpaperChangedEvent event) {
    }
}
