/*
 * Finishes a drawer slide once its animator ends: it clears the host's running-animator field,
 * then pins the drawer fully open or hides it, as chosen at construction.
 */
package androidx.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.github.tvbox.osc.ui.widget.drawer.PlayerDrawerHost;

/** Ends the drawer's open or close animation. */
public class DrawerAnimatorListener extends AnimatorListenerAdapter {
    public final PlayerDrawerHost host;
    public final boolean opening;

    public DrawerAnimatorListener(PlayerDrawerHost host, boolean opening) {
        this.host = host;
        this.opening = opening;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Cleared first, so the host's field no longer points at this finished animator while it
        // settles.
        host.settleAnimator = null;
        if (opening) {
            host.applyProgress(1f);
        } else {
            host.hideDrawerInternal(true);
        }
    }
}
