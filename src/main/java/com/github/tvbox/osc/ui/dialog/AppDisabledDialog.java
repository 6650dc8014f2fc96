/*
 * Shows a centered popup with a message, an optional image loaded by Glide, and an exit button.
 * The constructor stores the three inputs, and onCreate binds them to the views of
 * dialog_app_disabled. The button's click goes to a PopupClickListener built around this popup.
 */
package com.github.tvbox.osc.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.base.ExitListener;
import androidx.base.PopupClickListener;

import com.bumptech.glide.Glide;
import com.github.tvbox.osc.R;
import com.google.android.material.button.MaterialButton;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * 停用提示弹框：显示消息和可选图片，带退出按钮。
 */
public class AppDisabledDialog extends CenterPopupView {

    /**
     * Shown in tv_message; a null message is shown as an empty string.
     */
    public final String message;
    /**
     * A null or empty URL hides the image view and no load is started.
     */
    public final String imageUrl;
    public final ExitListener exitListener;

    public AppDisabledDialog(Activity activity, String message, String imageUrl, ExitListener exitListener) {
        super(activity);
        this.message = message;
        this.imageUrl = imageUrl;
        this.exitListener = exitListener;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_app_disabled;
    }

    @Override
    public final void onCreate() {
        TextView tvMessage = findViewById(R.id.tv_message);
        ImageView ivImage = findViewById(R.id.iv_image);
        MaterialButton btn = (MaterialButton) findViewById(R.id.btn_exit);
        tvMessage.setText(message != null ? message : "");
        if (TextUtils.isEmpty(imageUrl)) {
            ivImage.setVisibility(GONE);
        } else {
            // Glide starts only while the popup context is still usable. An Activity context must
            // be neither finishing nor destroyed, and any other non-null context is accepted.
            // Every remaining case hides the image.
            Context ctx = getContext();
            if (ctx instanceof Activity) {
                Activity act = (Activity) ctx;
                // Activity 已结束或已销毁时不加载图片
                if (!act.isFinishing() && !act.isDestroyed()) {
                    ivImage.setVisibility(VISIBLE);
                    Glide.with(ivImage).load(imageUrl).into(ivImage);
                } else {
                    ivImage.setVisibility(GONE);
                }
            } else {
                if (ctx != null) {
                    ivImage.setVisibility(VISIBLE);
                    Glide.with(ivImage).load(imageUrl).into(ivImage);
                } else {
                    ivImage.setVisibility(GONE);
                }
            }
        }
        btn.setOnClickListener(new PopupClickListener(this, 0));
    }
}
