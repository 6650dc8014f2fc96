/*
 * Checks the official channel screen's share link three ways: the QR image decodes back to
 * shareUrl and the link text shows it, the primary button opens it with a view intent, and the
 * secondary button copies it to the clipboard with a toast.
 */
package com.github.tvbox.osc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.github.tvbox.osc.ui.activity.OfficialChannelActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfficialChannelActivityTest {

    @Test
    public void showsTheLinkAsQrCodeAndOpensOrCopiesIt() throws Exception {
        OfficialChannelActivity activity = Robolectric.buildActivity(OfficialChannelActivity.class).setup().get();

        Bitmap qr = ((BitmapDrawable) activity.getBinding().qrCodeImage.getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row with the bitmap width as stride, the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing binarizes the luminance and tries every format it supports; if no code is found
        // decode throws and the test fails.
        String decoded = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(activity.shareUrl, decoded);
        assertEquals(activity.shareUrl, activity.getBinding().linkText.getText().toString());

        activity.getBinding().primaryButton.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(activity.shareUrl, opened.getDataString());

        activity.getBinding().secondaryButton.performClick();
        // Idle so the toast posted to the main looper by the copy is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(activity.shareUrl, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
    }
}
