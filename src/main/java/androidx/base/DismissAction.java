package androidx.base;

/** Runs when a ChooseSourceDialog closes without a choice. */
public interface DismissAction extends Runnable {
}
