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
 * (SourceApi.Page) to c. A failed request posts an empty page, which the screen shows as empty.
 */
public class vs1 extends ViewModel {
    public final MutableLiveData<SourceApi.Page> c = new MutableLiveData<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Future<?> running;

    public void q(final SourceBean source, final MovieSort.SortData sort, final int page) {
        w();
        running = executor.submit(() -> {
            SourceApi.Page result;
            try {
                result = SourceApi.page(source, sort.id, page);
            } catch (Exception e) {
                hc0.i("vs1", e);
                result = SourceApi.Page.empty(sort.id, page);
            }
            // A request cancelled by w() while in flight posts nothing.
            if (!Thread.currentThread().isInterrupted()) {
                c.postValue(result);
            }
        });
    }

    /** Cancels the request in flight, if any. */
    public void w() {
        if (running != null) {
            running.cancel(true);
            running = null;
        }
    }

    @Override
    protected void onCleared() {
        w();
        executor.shutdownNow();
    }
}
