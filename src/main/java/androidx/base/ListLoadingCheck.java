package androidx.base;

import com.github.tvbox.osc.ui.activity.FolderBrowseActivity;

import java.util.function.BooleanSupplier;

/** Answers GlideScrollPauser: keep images loading during a fling while the list is still filling. */
public final class ListLoadingCheck implements BooleanSupplier {
    private final Object host;
    private final int tag;

    public ListLoadingCheck(Object host, int tag) {
        this.host = host;
        this.tag = tag;
    }

    @Override
    public boolean getAsBoolean() {
        switch (tag) {
            case 0:
                FolderBrowseActivity activity = (FolderBrowseActivity) host;
                // Either flag counts as still filling; any other tag answers false.
                return activity.isLoading || activity.isRequesting;
            default:
                return false;
        }
    }
}
