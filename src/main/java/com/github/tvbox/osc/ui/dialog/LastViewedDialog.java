/*
 * Shows a full-width bar naming the video watched last, which can be dragged off to the right. A
 * click on the whole bar or on its play button goes to one PopupClickListener. onCreate fills the
 * text, loads the poster with PosterGlide, and loads a 300x300 center-cropped bitmap into a
 * GlideTarget for the background. onDismiss clears that request.
 */
package com.github.tvbox.osc.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.base.DisplayUtils;
import androidx.base.GlideTarget;
import androidx.base.PopupClickListener;

import com.bumptech.glide.Glide;
import com.github.tvbox.osc.R;
import com.github.tvbox.osc.bean.VodInfo;
import com.github.tvbox.osc.glide.PosterGlide;
import com.lxj.xpopup.core.PositionPopupView;
import com.lxj.xpopup.enums.DragOrientation;

/**
 * 上次观看提示条：显示影片名和上次看到的位置，可点击。
 */
public class LastViewedDialog extends PositionPopupView {

    public static final int DEFAULT_VALUE = 0;

    public final VodInfo vodInfo;

    /** dismiss 时用来取消 Glide 请求 */
    public GlideTarget glideTarget;

    public LastViewedDialog(Context context, VodInfo vodInfo) {
        super(context);
        this.vodInfo = vodInfo;
    }

    @Override
    public int getPopupWidth() {
        // 宽度取屏幕宽度
        return DisplayUtils.getScreenWidth();
    }

    @Override
    public DragOrientation getDragOrientation() {
        return DragOrientation.DragToRight;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_last_viewed;
    }

    @Override
    public final void onCreate() {
        TextView tvName = findViewById(R.id.tvName);
        ImageView ivVodPic = findViewById(R.id.vodPic);
        ImageView ivBarBg = findViewById(R.id.ivBarBg);

        // 集数说明优先用 playNote，其次 note，都为空时只显示名称
        String part = !TextUtils.isEmpty(vodInfo.playNote) ? vodInfo.playNote
            : (!TextUtils.isEmpty(vodInfo.note) ? vodInfo.note : "");
        // Example: with name "A", an empty playNote and note "EP3", the text is "上次看到 A EP3". If
        // both notes are empty, the text ends at the name with no trailing space.
        String text = TextUtils.isEmpty(part)
            ? "上次看到 " + vodInfo.name
            : "上次看到 " + vodInfo.name + " " + part;
        tvName.setText(text);

        // 封面海报
        PosterGlide.into(ivVodPic, vodInfo.pic);

        // 背景：用海报缩小到 300x300 后加载到背景图；封面为空时不加载
        Object bgModel = PosterGlide.buildGlideModel(vodInfo.pic, false);
        // The target is created only when a request starts, so onDismiss has something to clear
        // only in that case.
        if (bgModel != null) {
            glideTarget = new GlideTarget(ivBarBg);
            Glide.with(getContext())
                .asBitmap()
                .load(bgModel)
                .override(300, 300)
                .centerCrop()
                .disallowHardwareConfig()
                .into(glideTarget);
        }

        // 整条和播放按钮共用一个点击监听
        PopupClickListener playListener = new PopupClickListener(this, 9);
        findViewById(R.id.rootBar).setOnClickListener(playListener);
        findViewById(R.id.btnPlay).setOnClickListener(playListener);
    }

    @Override
    public final void onDismiss() {
        // 取消仍在进行的 Glide 请求
        if (glideTarget != null) {
            // Any error from clearing is swallowed, and the field is nulled either way, so a
            // second dismiss does nothing.
            try {
                Glide.with(getContext()).clear(glideTarget);
            } catch (Throwable ignored) {}
            glideTarget = null;
        }
    }
}
