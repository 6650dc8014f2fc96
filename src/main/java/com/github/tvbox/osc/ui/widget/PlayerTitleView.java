/*
 * A title bar overlay for the video player with a back button, the title, the system time and a
 * battery icon. Its visibility follows the play state, player state, controller show/hide and lock
 * callbacks, much like the menu overlay, but show/hide requests are honored outside full screen
 * too. The clock text is refreshed only at the moments the bar becomes visible, not on a timer. A
 * battery broadcast receiver is registered when the view attaches to a window and unregistered
 * when it detaches, with a flag keeping the two calls paired.
 */
package com.github.tvbox.osc.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.base.BatteryIconReceiver;
import androidx.base.TitleClickListener;
import androidx.core.content.ContextCompat;

import xyz.doikki.videocontroller.R;
import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class PlayerTitleView extends FrameLayout implements IControlComponent {

    public ControlWrapper controller;
    /**
     * titleView is marked selected in full screen and cleared otherwise; an Android TextView that
     * ellipsizes with a marquee scrolls only while selected.
     */
    public final TextView titleView,sysTimeView;

    public final LinearLayout titleContainer;
    /**
     * Keeps register and unregister paired; Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    public boolean batteryReceiverRegistered;

    public final BatteryIconReceiver batteryReceiver;

    /**
     * All three constructors repeat the same setup because final fields must be assigned inside
     * each constructor, not in a helper method.
     */
    public PlayerTitleView(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_title_view, this, true);
        titleContainer = findViewById(R.id.title_container);
        // The back button gets a TitleClickListener carrying this view and the index 6.
        findViewById(R.id.back).setOnClickListener(new TitleClickListener(this, 6));
        titleView = findViewById(R.id.title);
        sysTimeView = findViewById(R.id.sys_time);

        ImageView ivBattery = findViewById(R.id.iv_battery);
        batteryReceiver = new BatteryIconReceiver(ivBattery, 0);
    }

    public PlayerTitleView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_title_view, this, true);
        titleContainer = findViewById(R.id.title_container);
        findViewById(R.id.back).setOnClickListener(new TitleClickListener(this, 6));
        titleView = findViewById(R.id.title);
        sysTimeView = findViewById(R.id.sys_time);

        ImageView ivBattery = findViewById(R.id.iv_battery);
        batteryReceiver = new BatteryIconReceiver(ivBattery, 0);
    }

    public PlayerTitleView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_title_view, this, true);
        titleContainer = findViewById(R.id.title_container);
        findViewById(R.id.back).setOnClickListener(new TitleClickListener(this, 6));
        titleView = findViewById(R.id.title);
        sysTimeView = findViewById(R.id.sys_time);

        ImageView ivBattery = findViewById(R.id.iv_battery);
        batteryReceiver = new BatteryIconReceiver(ivBattery, 0);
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
                if (controller.isShowing() && !controller.isLocked()) {
                    setVisibility(VISIBLE);
                    sysTimeView.setText(PlayerUtils.getCurrentSystemTime()); // 进入全屏时更新时间
                }
                // Selection is set on entering full screen even when the bar stays hidden.
                titleView.setSelected(true);
                break;
            default:
                setVisibility(GONE);
                titleView.setSelected(false);
                break;
        }
        // Runs after the switch for every player state, so the cutout padding is updated whether
        // or not the bar is shown.
        Activity activity = PlayerUtils.scanForActivity(PlayerTitleView.this.getContext());
        if (activity != null && controller.hasCutout()) {
            int orientation = activity.getRequestedOrientation();
            int cutoutHeight = controller.getCutoutHeight();
            // Portrait clears the padding, landscape pads the left side by the cutout height and
            // reverse landscape pads the right; any other requested orientation keeps the earlier
            // padding.
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                titleContainer.setPadding(0, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                titleContainer.setPadding(cutoutHeight, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                titleContainer.setPadding(0, 0, cutoutHeight, 0);
            }
        }
    }

    @Override
    public final void onVisibilityChanged(boolean isVisible, Animation anim) {
        // Unlike the menu overlay, there is no full-screen check here.
        if (isVisible) {
            if (getVisibility() == GONE) {
                // The time is written before the bar appears, so the bar never shows a stale
                // clock.
                sysTimeView.setText(PlayerUtils.getCurrentSystemTime());
                setVisibility(VISIBLE);
                if (anim != null) startAnimation(anim);
            }
        } else {
            if (getVisibility() == VISIBLE) {
                setVisibility(GONE);
                if (anim != null) startAnimation(anim);
            }
        }

    }

    @Override
    public final void onLockStateChanged(boolean isLock) {
        if (isLock) {
            setVisibility(GONE);
        } else {
            // Unlocking shows the bar and refreshes the time, whatever the play state.
            setVisibility(VISIBLE);
            sysTimeView.setText(PlayerUtils.getCurrentSystemTime());
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public final void setProgress(int duration, int position) {

    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!batteryReceiverRegistered) {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // battery state at once instead of waiting for the next change.
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // RECEIVER_NOT_EXPORTED still receives system broadcasts such as battery changes;
            // ContextCompat applies the flag correctly on each Android version.
            ContextCompat.registerReceiver(
                    getContext(),
                    batteryReceiver,
                    filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED
            );
            batteryReceiverRegistered = true;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (batteryReceiverRegistered) {
            // Unregisters from the same context used to register, and clears the flag so a later
            // attach can register again.
            getContext().unregisterReceiver(batteryReceiver);
            batteryReceiverRegistered = false;
        }
    }

}
