/*
 * Renders the channel link as a QR code bitmap and also shows the link as text, so the page is
 * still usable when encoding fails. init builds the ZXing bit matrix, copies it into an ARGB pixel
 * array, then binds the image, the link text and the two button listeners.
 */
package com.github.tvbox.osc.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.base.OfficialChannelBinding;
import androidx.base.OfficialChannelClickListener;
import androidx.base.ToastUtils;
import androidx.base.ViewUtils;

import com.github.tvbox.osc.base.BaseVbActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;

/**
 * 官方频道页：显示频道链接的二维码和链接文本。
 */
public final class OfficialChannelActivity extends BaseVbActivity<OfficialChannelBinding> {
    /**
     * The QR code and linkText both read this one field, so they always show the same link.
     */
    public final String shareUrl = "https://pd.qq.com/s/exampleid";

    @Override
    public final boolean showBackButton() {
        return true;
    }

    @Override
    public final void init() {
        // The QR side is 216 dp converted to pixels, so the square image keeps its physical size
        // across screen densities.
        int size = ViewUtils.dp2px(216.0F);
        QRCodeWriter writer = new QRCodeWriter();
        HashMap<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // A margin of 1 keeps a one-module quiet border around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        Bitmap qrCodeBitmap;
        try {
            BitMatrix matrix = writer.encode(this.shareUrl, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            // 黑色模块，白色背景
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row at index y*width+x; with width 600, the module
                    // at x 3, y 2 lands at index 1203.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            qrCodeBitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            qrCodeBitmap = null;
        }
        // On encoding failure the image stays unset and a toast points the user to the link text,
        // which is still filled below.
        if (qrCodeBitmap != null){
            getBinding().qrCodeImage.setImageBitmap(qrCodeBitmap);
        }else {
            ToastUtils.showShort("二维码生成失败，可复制链接打开");
        }
        getBinding().linkText.setText(shareUrl);


        getBinding().primaryButton.setOnClickListener(new OfficialChannelClickListener(this, 0));

        getBinding().secondaryButton.setOnClickListener(new OfficialChannelClickListener(this, 1));
    }
}
