/*
 * View binding for the official channel screen: inflate builds activity_official_channel with no
 * parent, and the constructor finds the QR code image, the link text and the two buttons.
 */
package androidx.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.github.tvbox.osc.R;

public final class OfficialChannelBinding implements ViewBinding {
    public final View root;
    public final ImageView qrCodeImage;
    public final TextView linkText;
    /**
     * Both buttons are typed as plain View, so any view in the layout can serve as a button.
     */
    public final View primaryButton;
    public final View secondaryButton;

    public OfficialChannelBinding(View root) {
        this.root = root;
        qrCodeImage = root.findViewById(R.id.qr_code_image);
        linkText = root.findViewById(R.id.link_text);
        primaryButton = root.findViewById(R.id.primary_button);
        secondaryButton = root.findViewById(R.id.secondary_button);
    }

    public static OfficialChannelBinding inflate(LayoutInflater inflater) {
        return new OfficialChannelBinding(inflater.inflate(R.layout.activity_official_channel, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
