/*
 * Runs the app's real start-up once for inspection, with no assertions. It seeds three Hawk keys
 * with local server addresses before any activity exists, walks the chain of launched activities,
 * waits for the home screen to load and renders its window to a PNG. It runs as a JUnit test so
 * that the Robolectric runner supplies the application and its manifest.
 */
package com.github.tvbox.osc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.github.tvbox.stubs.BackupServer;
import com.github.tvbox.stubs.NoticeServer;
import com.github.tvbox.stubs.VideoSourceServer;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (not a test): mvn -o test -Dtest=StartApp. Starts the stand-in servers, points
 * the app's settings at them as a user would on first run, launches the manifest's launcher
 * activity, follows the activities it starts, prints the chain and saves target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        VideoSourceServer sources = VideoSourceServer.start(new File("stubs/video-source"));
        NoticeServer notice = NoticeServer.start(new File("stubs/notice"));
        BackupServer backup = BackupServer.start();
        // These keys are written before the launcher activity is built, so start-up reads them on
        // its first pass.
        Hawk.put("api_url", sources.url("config.json"));
        Hawk.put("app_notice_url", notice.url("notice.json"));
        Hawk.put("backup_server_url", backup.url("backup"));

        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity activity = null;
        StringBuilder chain = new StringBuilder();
        // Each built activity is checked for an activity it started. The chain ends when an
        // activity starts none, leaving the last one in activity, and that is the one the
        // screenshot shows.
        while (intent != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, intent).setup().get();
            chain.append(chain.length() == 0 ? "" : " -> ").append(type.getSimpleName())
                    .append(activity.isFinishing() ? " (finished)" : " (resumed)");
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("Activities: " + chain);

        // Let the home page load its source over HTTP and the posters settle.
        for (int i = 0; i < 100; i++) {
            // About 100 × 30 ms = 3 s of wall time, idling the main looper after each sleep so
            // that posted results and image loads get applied.
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View decor = activity.getWindow().getDecorView();
        // The window size comes from the qualifiers: 360×640 dp at xhdpi (2 px per dp) gives
        // 720×1280 px. createBitmap rejects a zero size, so the decor must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode is what makes draw produce real pixels here.
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath() + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
        sources.stop();
        notice.stop();
        backup.stop();
    }
}
