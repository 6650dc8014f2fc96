/*
 * A LoadSir state whose view is the loadsir_loading layout, shown while content is loading.
 */
package com.github.tvbox.osc.callback;

import com.github.tvbox.osc.R;
import com.kingja.loadsir.callback.Callback;

public class LoadingCallback extends Callback {
    @Override
    public int onCreateView() {
        return R.layout.loadsir_loading;
    }
}
