package androidx.base;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * The poster placeholder's state for one day/night variant. Each poster gets its own drawable from
 * it; without a resource state a plain colour of the variant stands in.
 */
public final class PlaceholderState extends Drawable.ConstantState {
    private final boolean night;
    private final Drawable.ConstantState state;

    public PlaceholderState(boolean night, Drawable.ConstantState state) {
        this.night = night;
        this.state = state;
    }

    @Override
    public Drawable newDrawable() {
        return newDrawable(null);
    }

    @Override
    public Drawable newDrawable(Resources res) {
        if (state != null) {
            // res may be null when the no-argument newDrawable is used.
            return state.newDrawable(res);
        }
        // Opaque ARGB fallback colours, darker for night.
        return new ColorDrawable(night ? 0xFF2B2B2E : 0xFFE4E4E8);
    }

    @Override
    public int getChangingConfigurations() {
        // Without a resource state, no configuration change affects the plain colour drawable.
        return state != null ? state.getChangingConfigurations() : 0;
    }
}
