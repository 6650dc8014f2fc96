package com.github.tvbox.osc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.bean.Subscription;
import com.github.tvbox.standin.TvStandIn;
import com.google.zxing.client.android.Intents;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TvRemoteTest {
    private TvStandIn tv;

    @Before
    public void startTv() throws Exception {
        tv = new TvStandIn();
    }

    @After
    public void stopTv() {
        tv.stop();
    }

    private static <T extends Activity> T open(Class<T> cls) {
        Context ctx = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(cls, new Intent(ctx, cls)).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Map<String, String> lastReceived() throws InterruptedException {
        await(() -> !tv.received.isEmpty());
        return tv.received.get(tv.received.size() - 1);
    }

    @Test
    public void scanKeepsTheTvAddressAndLongPressForgetsIt() {
        TvControlActivity activity = open(TvControlActivity.class);
        View scan = activity.getBinding().remoteHeader.scanView;
        scan.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PortraitCaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<PortraitCaptureActivity> capture =
                Robolectric.buildActivity(PortraitCaptureActivity.class, started.intent).setup();
        assertTrue(capture.get().isResumed());

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", Hawk.get("remote_tvbox_host", ""));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, tv.address()));
        assertEquals(tv.address(), Hawk.get("remote_tvbox_host", ""));
        assertEquals("已连接电视  " + tv.address(), activity.getBinding().remoteHeader.addressView.getText().toString());

        scan.performLongClick();
        assertEquals("", Hawk.get("remote_tvbox_host", ""));
        assertEquals("扫一扫", activity.getBinding().remoteHeader.scanView.getText().toString());
    }

    @Test
    public void searchSendsTrimmedWordsAndRefusesEmpty() throws Exception {
        Hawk.put("remote_tvbox_host", tv.address());
        TvControlActivity activity = open(TvControlActivity.class);
        EditText input = activity.getBinding().searchInput;
        input.setText("   ");
        activity.getBinding().searchButton.performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        input.setText("  流浪地球 ");
        activity.getBinding().searchButton.performClick();
        Map<String, String> form = lastReceived();
        assertEquals("search", form.get("do"));
        assertEquals("流浪地球", form.get("word"));
        awaitToast("已发送搜索到电视：流浪地球");

        tv.failWith(500, "busy");
        activity.getBinding().searchButton.performClick();
        awaitToast("电视返回错误 500：busy");
        assertEquals(tv.address(), Hawk.get("remote_tvbox_host", ""));
    }

    @Test
    public void connectionErrorForgetsTheHost() throws Exception {
        Hawk.put("remote_tvbox_host", tv.address());
        tv.stop();
        TvControlActivity activity = open(TvControlActivity.class);
        activity.getBinding().searchInput.setText("x");
        activity.getBinding().searchButton.performClick();
        await(() -> "".equals(Hawk.get("remote_tvbox_host", "")));
        assertEquals("未连接电视，请先扫码连接", activity.getBinding().remoteHeader.addressView.getText().toString());
    }
}
