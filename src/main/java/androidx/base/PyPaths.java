package androidx.base;

import com.github.tvbox.osc.base.App;

import java.io.File;

/** Where Python source scripts are kept: the app's cache dir, folder "py". */
public final class PyPaths {
    public static File scriptDir() {
        File dir = new File(App.instance.getCacheDir(), "py");
        // Each call ensures the folder exists; an existing one is fine.
        dir.mkdirs();
        return dir;
    }
}
