/*
 * Keeps the video detail dialog's root, its seven text rows, the expandable description, the close
 * button and the poster container and image. The public constructor sets only root, and bind fills
 * the rest.
 */
package androidx.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.ui.widget.ExpandableTextView;

/** Binding of dialog_video_detail. */
public class DialogVideoDetailBinding implements ViewBinding {
    public final View root;
    public TextView nameText, yearText, areaText, typeText, actorText, directorText, sourceText;
    public ExpandableTextView descText;
    public View closeButton, posterContainer;
    public ImageView posterImage;

    /**
     * Built directly, every view field stays null, and bind is what fills them.
     */
    public DialogVideoDetailBinding(View root) {
        this.root = root;
    }

    public static DialogVideoDetailBinding bind(View root) {
        DialogVideoDetailBinding b = new DialogVideoDetailBinding(root);
        b.nameText = root.findViewById(R.id.detail_name);
        b.yearText = root.findViewById(R.id.detail_year);
        b.areaText = root.findViewById(R.id.detail_area);
        b.typeText = root.findViewById(R.id.detail_type);
        b.actorText = root.findViewById(R.id.detail_actor);
        b.directorText = root.findViewById(R.id.detail_director);
        b.sourceText = root.findViewById(R.id.detail_source);
        // descText is an ExpandableTextView, so the description can expand in place.
        b.descText = root.findViewById(R.id.detail_desc);
        b.closeButton = root.findViewById(R.id.detail_close);
        // The container and the image inside it are separate fields, so the whole poster area can
        // be handled apart from the image.
        b.posterContainer = root.findViewById(R.id.detail_poster_container);
        b.posterImage = root.findViewById(R.id.detail_poster);
        return b;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
