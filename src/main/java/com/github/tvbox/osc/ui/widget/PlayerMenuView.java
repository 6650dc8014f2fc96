/*
 * A player overlay holding cast, setting and expand buttons, shown only around full-screen
 * playback. The controller arrives through attach and is queried by the player-state and
 * visibility callbacks, which together with the play-state and lock callbacks decide when the view
 * is shown. Each button gets a MenuButtonListener carrying this view and its own index, 0, 1 or 2.
 * handleMenuClick passes a click on to the LiveActivity behind the registered listener.
 */
package com.github.tvbox.osc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.base.LiveActivityBridge;
import androidx.base.LiveSettingTask;
import androidx.base.MenuButtonListener;
import androidx.base.OnMenuClickListener;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.ui.activity.LiveActivity;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;

public class PlayerMenuView extends FrameLayout implements IControlComponent {

    /**
     * Null until attach runs; onPlayerStateChanged and onVisibilityChanged dereference it, so
     * attach must come first.
     */
    public ControlWrapper controller;
    /**
     * When this is null, handleMenuClick does nothing.
     */
    public OnMenuClickListener menuClickListener;

    public PlayerMenuView(@NonNull Context context) {
        super(context);
        init();
    }

    public PlayerMenuView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerMenuView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Starts hidden and is shown only by the callbacks below.
        setVisibility(GONE);
        // Attaching to this view makes the layout's buttons its children, so the findViewById
        // calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_menu_view, this, true);

        findViewById(R.id.cast).setOnClickListener(new MenuButtonListener(this, 0));
        findViewById(R.id.setting).setOnClickListener(new MenuButtonListener(this, 1));
        findViewById(R.id.expand).setOnClickListener(new MenuButtonListener(this, 2));

    }

    // Forwards a menu click to the LiveActivity behind the listener
    public static void handleMenuClick(PlayerMenuView view) {
        // Static, so the caller passes in the view whose listener is read.
        OnMenuClickListener listener = view.menuClickListener;
        if (listener != null) {
            // The listener is cast straight to LiveActivityBridge, so any other OnMenuClickListener implementation will throw
            // ClassCastException here.
            LiveActivity activity = ((LiveActivityBridge) listener).activity;
            activity.runTask(new LiveSettingTask(activity));
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public final void attach(@NonNull ControlWrapper controlWrapper) {
        this.controller = controlWrapper;
    }

    @Override
    public final void onPlayStateChanged(int playState) {
        // Any state not listed, such as playing or paused, leaves visibility as it is.
        switch (playState) {
            case VideoView.STATE_ERROR:
            case VideoView.STATE_IDLE:
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_PREPARED:
            case VideoView.STATE_PLAYBACK_COMPLETED:
            case VideoView.STATE_START_ABORT:
                setVisibility(GONE);
                break;
        }
    }

    @Override
    public final void onPlayerStateChanged(int playerState) {
        switch (playerState) {
            case VideoView.PLAYER_FULL_SCREEN:
                // The view becomes visible only when the controller is showing and not locked;
                // otherwise state 11 leaves it as it was.
                if (controller.isShowing() && !controller.isLocked())
                    setVisibility(VISIBLE);
                break;
            // Leaving full screen, or any other player state, hides the menu.
            default:
                setVisibility(GONE);
                break;
        }
    }

    @Override
    public final void onVisibilityChanged(boolean isVisible, Animation anim) {
        // Show and hide requests are ignored unless the player is in full screen.
        if (this.controller.isFullScreen()) {
            if (isVisible) {
                // Acting only on a real GONE/VISIBLE change stops repeated requests from
                // restarting the animation.
                if (getVisibility() == GONE) {
                    setVisibility(VISIBLE);
                    if (anim != null) {
                        startAnimation(anim);
                    }
                }
            } else {
                if (getVisibility() == VISIBLE) {
                    setVisibility(GONE);
                    if (anim != null) {
                        startAnimation(anim);
                    }
                }
            }
        }
    }


    /**
     * The menu shows no progress, so updates are ignored.
     */
    @Override
    public final void setProgress(int duration, int position) {

    }

    @Override
    public final void onLockStateChanged(boolean isLock) {
        // Unlocking shows the menu without checking full screen.
        if (isLock) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Sets the listener that handleMenuClick reads.
     */
    public void setOnPlayerMenuClickListener(OnMenuClickListener listener) {
        this.menuClickListener = listener;
    }
}
