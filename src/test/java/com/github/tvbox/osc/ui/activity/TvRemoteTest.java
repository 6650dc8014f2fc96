package com.github.tvbox.osc.ui.activity;

import static org.junit.Assert.assertEquals;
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

import androidx.base.SubscriptionStore;
import com.github.tvbox.osc.R;
import com.github.tvbox.osc.bean.Subscription;
import com.github.tvbox.stubs.TvStandIn;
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

import java.util.Arrays;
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

    /**
     * Builds the activity from an explicit intent and runs setup, so it is resumed and its views
     * exist before the test clicks anything.
     */
    private static <T extends Activity> T open(Class<T> cls) {
        Context ctx = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(cls, new Intent(ctx, cls)).setup().get();
    }

    /**
     * Polls every 20 ms for up to 5 s, idling the main looper each time so that callbacks posted
     * from request threads run. Example: a reply arriving after about 300 ms passes on roughly the
     * 15th pass. A timeout fails on the final assert.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Idles the main looper first so a toast posted by a click is shown. The text returned is the
     * latest toast, which can still be one from an earlier step.
     */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits for at least one request and returns the newest, not the first.
     */
    private Map<String, String> lastReceived() throws InterruptedException {
        await(() -> !tv.received.isEmpty());
        return tv.received.get(tv.received.size() - 1);
    }

    @Test
    public void scanKeepsTheTvAddressAndLongPressForgetsIt() {
        TvControlActivity activity = open(TvControlActivity.class);
        View scan = activity.getBinding().remoteHeader.scanView;
        // No host is saved yet, so search gives a toast and starts the scanner (checked just
        // below) instead of sending.
        activity.getBinding().searchInput.setText("x");
        activity.getBinding().searchButton.performClick();
        assertEquals("请先点「扫一扫」连接电视", toast());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PortraitCaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<PortraitCaptureActivity> capture =
                Robolectric.buildActivity(PortraitCaptureActivity.class, started.intent).setup();
        assertTrue(capture.get().isResumed());

        // A cancelled scan must leave the host empty.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", Hawk.get("remote_tvbox_host", ""));
        scan.performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, tv.address()));
        assertEquals(tv.address(), Hawk.get("remote_tvbox_host", ""));
        assertEquals("已连接电视  " + tv.address(), activity.getBinding().remoteHeader.addressView.getText().toString());
        assertEquals(activity.getColor(android.R.color.holo_green_dark), activity.getBinding().remoteHeader.addressView.getCurrentTextColor());

        // Long press is the forget gesture: it clears the saved host and resets the scan label.
        scan.performLongClick();
        assertEquals("", Hawk.get("remote_tvbox_host", ""));
        assertEquals("扫一扫", activity.getBinding().remoteHeader.scanView.getText().toString());
    }

    @Test
    public void searchSendsTrimmedWordsAndRefusesEmpty() throws Exception {
        Hawk.put("remote_tvbox_host", tv.address());
        TvControlActivity activity = open(TvControlActivity.class);
        EditText input = activity.getBinding().searchInput;
        // Whitespace-only input counts as empty and is refused before any request.
        input.setText("   ");
        activity.getBinding().searchButton.performClick();
        assertEquals("请输入搜索内容", toast());

        // The leading and trailing spaces are expected to be trimmed from the word that is sent.
        input.setText("  流浪地球 ");
        activity.getBinding().searchButton.performClick();
        activity.getBinding().searchButton.performClick(); // still in flight: not sent again
        Map<String, String> form = lastReceived();
        assertEquals("search", form.get("do"));
        assertEquals("流浪地球", form.get("word"));
        awaitToast("已发送搜索到电视：流浪地球");
        // Exactly one request proves the second click was dropped.
        assertEquals(1, tv.received.size());

        // The test expects an HTTP error reply to come back as a toast with code and body, and the
        // host to stay saved.
        tv.failWith(500, "busy");
        activity.getBinding().searchButton.performClick();
        awaitToast("电视返回错误 500：busy");
        assertEquals(tv.address(), Hawk.get("remote_tvbox_host", ""));
    }

    @Test
    public void connectionErrorForgetsTheHost() throws Exception {
        Hawk.put("remote_tvbox_host", tv.address());
        // The server is stopped before the activity opens, so the request cannot connect; unlike
        // the 500 case, this clears the saved host.
        tv.stop();
        TvControlActivity activity = open(TvControlActivity.class);
        activity.getBinding().searchInput.setText("x");
        activity.getBinding().searchButton.performClick();
        await(() -> "".equals(Hawk.get("remote_tvbox_host", "")));
        assertEquals("未连接电视，请先扫码连接", activity.getBinding().remoteHeader.addressView.getText().toString());
    }

    @Test
    public void pushUrlPrefilledFromClipboard() throws Exception {
        Hawk.put("remote_tvbox_host", tv.address());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The padded clipboard text checks that the prefill is trimmed.
        clipboard.setPrimaryClip(ClipData.newPlainText("url", " https://v.example/a.m3u8 "));
        TvControlActivity activity = open(TvControlActivity.class);
        activity.getBinding().titleBar.getRightView().performClick();
        View decor = activity.getWindow().getDecorView();
        EditText input = decor.findViewById(R.id.input_edit);
        assertEquals("https://v.example/a.m3u8", input.getText().toString());
        // A non-http/https scheme is refused with a toast and nothing is sent.
        input.setText("ftp://v.example/a.m3u8");
        decor.findViewById(R.id.input_confirm).performClick();
        assertEquals("请输入 http/https 播放地址", toast());
        // Reopening the dialog prefills from the clipboard again, so confirming unchanged pushes
        // the trimmed clipboard URL.
        activity.getBinding().titleBar.getRightView().performClick();
        input = decor.findViewById(R.id.input_edit);
        decor.findViewById(R.id.input_confirm).performClick();
        Map<String, String> form = lastReceived();
        assertEquals("push", form.get("do"));
        assertEquals("https://v.example/a.m3u8", form.get("url"));
        awaitToast("已推送播放到电视");
    }

    @Test
    public void syncListsSubscriptionsByTabAndPushesTheTapped() throws Exception {
        Hawk.put("remote_tvbox_host", tv.address());
        // Three subscriptions: one config, one live, and one live marked as from the config. Each
        // tab is expected to list one, so the from-config live entry is left out.
        SubscriptionStore.save(Arrays.asList(new Subscription("影视", "https://c.example/config.json"),
                new Subscription("直播A", "https://l.example/a.m3u", Subscription.TYPE_LIVE),
                new Subscription("配置内直播", "https://l.example/in.m3u", Subscription.TYPE_LIVE).setFromConfig(true)));
        TvSyncActivity activity = open(TvSyncActivity.class);
        assertEquals(1, activity.subscriptionAdapter.getItemCount());
        activity.getBinding().tabLayout.getTabAt(1).select();
        assertEquals(1, activity.subscriptionAdapter.getItemCount());
        assertEquals("直播A", activity.subscriptionAdapter.items.get(0).getName());
        RecyclerView list = activity.getBinding().subscriptionList;
        // Without measure and layout the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition gives null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Map<String, String> form = lastReceived();
        assertEquals("live", form.get("do"));
        assertEquals("https://l.example/a.m3u", form.get("url"));
        awaitToast("已推送到电视：直播A");
    }

    @Test
    public void customPushDialogSendsWhatWasTyped() throws Exception {
        Hawk.put("remote_tvbox_host", tv.address());
        TvSyncActivity activity = open(TvSyncActivity.class);
        activity.getBinding().titleBar.getRightView().performClick();
        View decor = activity.getWindow().getDecorView();
        // Confirming with an empty address is refused.
        decor.findViewById(R.id.confirm_button).performClick();
        assertEquals("请输入地址", toast());
        // The mode switch turns on live mode, which shows the EPG field; the form below then goes
        // out as "live".
        decor.findViewById(R.id.mode_switch).performClick();
        assertEquals(View.VISIBLE, decor.findViewById(R.id.epg_input).getVisibility());
        ((EditText) decor.findViewById(R.id.url_input)).setText(" https://l.example/b.txt ");
        ((EditText) decor.findViewById(R.id.epg_input)).setText("https://e.example/epg.xml");
        decor.findViewById(R.id.confirm_button).performClick();
        Map<String, String> form = lastReceived();
        assertEquals("live", form.get("do"));
        assertEquals("https://l.example/b.txt", form.get("url"));
        // No name was typed, so the name sent is expected to equal the trimmed URL.
        assertEquals("https://l.example/b.txt", form.get("name"));
        assertEquals("https://e.example/epg.xml", form.get("epg"));
    }

    @Test
    public void danmakuApisShownWithoutBlanksOrDuplicatesAndPushed() throws Exception {
        Hawk.put("remote_tvbox_host", tv.address());
        // A blank entry, a duplicate and a trailing space are stored here. The list is expected to
        // show two trimmed, unique entries in first-seen order, and to push them joined by commas.
        Hawk.put("danmaku_auto_api", "https://a.example/api, ,https://b.example/api,https://a.example/api ");
        DanmakuApiPushActivity activity = open(DanmakuApiPushActivity.class);
        assertEquals(Arrays.asList("https://a.example/api", "https://b.example/api"), activity.adapter.items);
        activity.getBinding().pushButton.performClick();
        Map<String, String> form = lastReceived();
        assertEquals("danmaku", form.get("do"));
        assertEquals("https://a.example/api,https://b.example/api", form.get("apis"));
        awaitToast("已推送 2 个弹幕接口到电视");
    }
}
