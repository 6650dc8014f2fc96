package androidx.base;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

/** A LiveData observer that hands each value to a function. */
public final class FunctionObserver implements Observer<Object> {
    private final int tag;
    private final Function1<Object, ?> fn;

    public FunctionObserver(int tag, Function1<Object, ?> fn) {
        this.tag = tag;
        this.fn = fn;
    }

    @Override
    public void onChanged(Object value) {
        // Every value, null included, is passed on unchanged.
        fn.invoke(value);
    }
}
