package androidx.base;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.github.tvbox.osc.api.SourceApi;
import com.github.tvbox.osc.bean.MovieSort;
import com.github.tvbox.osc.bean.SourceBean;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Asks a source for one page of a category or folder, off the main thread, and posts the page
 * (SourceApi.Page) to page. A failed request posts an empty page, which the screen shows as empty.
 */
public class SortPageModel extends ViewModel {
    public final MutableLiveData<SourceApi.Page> page = new MutableLiveData<>();
    /**
     * A single thread, so requests run one after another in submit order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Future<?> running;

    public void load(final SourceBean source, final MovieSort.SortData sort, final int page) {
        // Cancelling first leaves only the latest request able to post.
        cancel();
        running = executor.submit(() -> {
            SourceApi.Page result;
            try {
                result = SourceApi.page(source, sort.id, page);
            } catch (Exception e) {
                AppLog.e("SortPageModel", e);
                // The empty page keeps the requested id and page number.
                result = SourceApi.Page.empty(sort.id, page);
            }
            // A request cancelled by cancel() while in flight posts nothing.
            if (!Thread.currentThread().isInterrupted()) {
                this.page.postValue(result);
            }
        });
    }

    /** Cancels the request in flight, if any. */
    public void cancel() {
        if (running != null) {
            // Interrupts a running task, which the isInterrupted check in load then sees; a task
            // not yet started never runs.
            running.cancel(true);
            running = null;
        }
    }

    @Override
    protected void onCleared() {
        cancel();
        // Also interrupts anything still running, after the cancel above.
        executor.shutdownNow();
    }
}
