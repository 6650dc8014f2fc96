/*
 * Hands off straight to the main screen: it marks the launch as coming from the splash, starts the
 * main activity with a fade and finishes itself.
 */
package com.github.tvbox.osc.ui.activity;

import android.content.Intent;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.base.App;
import com.github.tvbox.osc.base.BaseActivity;

/**
 * 启动页只负责切入主界面。
 */
public final class SplashActivity extends BaseActivity {

    @Override
    public final boolean isFullScreen() {
        return false;
    }

    @Override
    public final boolean keepScreenOn() {
        return true;
    }

    @Override
    public final void init() {
        // The flag is set before the main activity starts, so it is already in place when that
        // screen is created.
        App.state.launchedFromSplash = true;
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Finishing removes this screen from the back stack, so back from the main screen does not
        // return here.
        finish();
    }

    @Override
    public final boolean isReadOnly(boolean readOnly) {
        return false;
    }
}
