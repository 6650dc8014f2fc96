package com.lxj.xpopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.tvbox.osc.R;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

/** Stand-in for XPopup (the library can't be had): its Builder. */
public class XPopup {

    /**
     * Callers make one for a context, may change its popupInfo, then build a popup that receives that
     * popupInfo. The input popup binds these ids in the layout the caller passes (R.layout.dialog_input):
     * input_title, input_content (hidden when there is no content), input_edit, input_cancel, input_confirm.
     */
    public static class Builder {

        /** The config given to the popups this builder makes. */
        public PopupInfo popupInfo = new PopupInfo();

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** An input-confirm popup: confirm hands the text to l and dismisses, cancel dismisses. */
        public BasePopupView asInputConfirm(CharSequence title, CharSequence content, CharSequence inputContent,
                               CharSequence hint, OnInputConfirmListener l, int bindLayoutId) {
            BasePopupView popup = new InputConfirmPopup(context, title, content, inputContent, hint, l, bindLayoutId);
            popup.popupInfo = popupInfo;
            return popup;
        }

        /** A list attached to popupInfo.atView: a tap hands the item to l and dismisses. */
        public BasePopupView asAttachList(String[] items, OnSelectListener l) {
            BasePopupView popup = new AttachListPopup(context, items, l);
            popup.popupInfo = popupInfo;
            return popup;
        }

        private static class InputConfirmPopup extends CenterPopupView {
            private final CharSequence title, content, inputContent, hint;
            private final OnInputConfirmListener listener;
            private final int layoutId;

            InputConfirmPopup(Context context, CharSequence title, CharSequence content, CharSequence inputContent,
                              CharSequence hint, OnInputConfirmListener listener, int layoutId) {
                super(context);
                this.title = title;
                this.content = content;
                this.inputContent = inputContent;
                this.hint = hint;
                this.listener = listener;
                this.layoutId = layoutId;
            }

            @Override
            public int getImplLayoutId() {
                return layoutId;
            }

            @Override
            public void onCreate() {
                ((TextView) findViewById(R.id.input_title)).setText(title);
                TextView contentView = findViewById(R.id.input_content);
                contentView.setText(content);
                contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
                final TextView input = findViewById(R.id.input_edit);
                input.setText(inputContent);
                input.setHint(hint);
                findViewById(R.id.input_cancel).setOnClickListener(v -> dismiss());
                findViewById(R.id.input_confirm).setOnClickListener(v -> {
                    if (listener != null) listener.onConfirm(input.getText().toString());
                    dismiss();
                });
            }
        }

        private static class AttachListPopup extends BasePopupView {
            private final String[] items;
            private final OnSelectListener listener;

            AttachListPopup(Context context, String[] items, OnSelectListener listener) {
                super(context);
                this.items = items;
                this.listener = listener;
                // A menu does not dim the screen.
                setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            protected View createImplView() {
                float density = getResources().getDisplayMetrics().density;
                LinearLayout list = new LinearLayout(getContext());
                list.setOrientation(LinearLayout.VERTICAL);
                GradientDrawable card = new GradientDrawable();
                card.setColor(Color.WHITE);
                card.setCornerRadius(8 * density);
                list.setBackground(card);
                list.setElevation(6 * density);
                for (int i = 0; i < items.length; i++) {
                    final int position = i;
                    TextView item = new TextView(getContext());
                    item.setText(items[i]);
                    item.setTextColor(Color.BLACK);
                    item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    item.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
                    item.setOnClickListener(v -> {
                        if (listener != null) listener.onSelect(position, items[position]);
                        dismiss();
                    });
                    list.addView(item);
                }
                return list;
            }

            @Override
            protected FrameLayout.LayoutParams implLayoutParams() {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                View anchor = popupInfo.atView;
                if (anchor == null) return params;
                // Just below the anchor, lined up with its nearer screen edge so the list stays on screen.
                int[] loc = new int[2];
                anchor.getLocationInWindow(loc);
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                params.topMargin = loc[1] + anchor.getHeight();
                if (loc[0] + anchor.getWidth() / 2 > screenWidth / 2) {
                    params.gravity = Gravity.TOP | Gravity.END;
                    params.rightMargin = Math.max(0, screenWidth - loc[0] - anchor.getWidth());
                } else {
                    params.gravity = Gravity.TOP | Gravity.START;
                    params.leftMargin = loc[0];
                }
                return params;
            }
        }
    }
}
