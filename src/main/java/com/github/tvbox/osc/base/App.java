/*
 * The Application: onCreate stores the app in instance, sets up Hawk storage, then calls
 * DohChooser.apply and LocalProxy.start in that order. It also holds shared state: the
 * launchedFromSplash flag and the VodInfo now playing.
 */
package com.github.tvbox.osc.base;

import android.app.Application;

import androidx.base.DohChooser;
import androidx.base.LocalProxy;

import com.github.tvbox.osc.bean.VodInfo;
import com.orhanobut.hawk.Hawk;

public class App extends Application {
    /** The application. */
    public static App instance;
    public static final State state = new State();

    /** The video playing now. */
    public VodInfo vodInfo;

    public static final class State {
        public boolean launchedFromSplash;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Hawk.init(this).build();
        DohChooser.apply();
        LocalProxy.start();
    }
}
