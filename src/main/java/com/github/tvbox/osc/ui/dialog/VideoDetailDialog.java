/*
 * Bottom sheet of a VodInfo's details on the detail screen. It shows the name, year, area, type,
 * actors, director and a cleaned description, with fallbacks for missing values, plus the
 * activity's current play source title. The poster gets a click listener only when its URL
 * normalizes to a non-empty string.
 */
package com.github.tvbox.osc.ui.dialog;

import android.content.Context;
import android.text.TextUtils;

import androidx.base.DialogClickListener;
import androidx.base.DialogVideoDetailBinding;
import androidx.base.DisplayUtils;
import androidx.base.PopupClickListener;
import androidx.base.PopupViewUtils;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.bean.VodInfo;
import com.github.tvbox.osc.glide.PosterGlide;
import com.github.tvbox.osc.ui.activity.DetailActivity;
import com.lxj.xpopup.core.BottomPopupView;

public class VideoDetailDialog extends BottomPopupView {
    public final VodInfo vodInfo;
    public final DetailActivity activity;

    public VideoDetailDialog(Context context,
                             VodInfo vodInfo) {
        super(context);
        // The context must be a DetailActivity. Its playInfo supplies the source title, which is
        // blank when playInfo is null.
        this.activity = (DetailActivity) context;
        this.vodInfo = vodInfo;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_video_detail;
    }

    @Override
    public int getMaxHeight() {
        // Max height leaves a tenth of the screen free. A 1080 px screen gives 1080 − 108 = 972
        // px.
        return DisplayUtils.getScreenHeight() - DisplayUtils.getScreenHeight() / 10;
    }

    @Override
    public final void onCreate() {
        PopupViewUtils.prepare(getPopupImplView());
        DialogVideoDetailBinding binding = DialogVideoDetailBinding.bind(getPopupImplView());
        binding.nameText.setText(vodInfo.name);
        // A year of 0 shows the label with nothing after it, while empty text fields fall back to
        // a placeholder word.
        binding.yearText.setText("年份："+(vodInfo.year == 0 ? "" : String.valueOf(vodInfo.year)));
        binding.areaText.setText("地区："+(TextUtils.isEmpty(vodInfo.area) ? "未知" : vodInfo.area));
        binding.typeText.setText("类型："+(TextUtils.isEmpty(vodInfo.type) ? "未知" : vodInfo.type));
        binding.actorText.setText("演员："+(TextUtils.isEmpty(vodInfo.actor) ? "未知" : vodInfo.actor));
        binding.directorText.setText("导演："+(TextUtils.isEmpty(vodInfo.director) ? "未知" : vodInfo.director));
        // The description has tags removed non-greedily and then all whitespace removed. For
        // example, "<p>Hello world</p>" becomes "Helloworld".
        binding.descText.setContent("简介："+(TextUtils.isEmpty(vodInfo.des) ? "暂无" : vodInfo.des.replaceAll("\\<.*?\\>", "").replaceAll("\\s", "")));
        binding.sourceText.setText(activity.playInfo != null ? activity.playInfo.getTitle() : "");
        binding.closeButton.setOnClickListener(new PopupClickListener(this, 23));
        PosterGlide.into(binding.posterImage, vodInfo.pic);
        String posterUrl = PosterGlide.normalizeUrl(vodInfo.pic, false);
        // The click listener is added only for a non-empty normalized URL. The image itself is
        // loaded from the raw pic value either way.
        if (!TextUtils.isEmpty(posterUrl)) {
            binding.posterContainer.setOnClickListener(new DialogClickListener(this, binding, posterUrl));
        }
    }

}
