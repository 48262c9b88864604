package app.tasks;

/**
 * Runnable whose work is chosen by mode; each caller posts it with its target and one argument.
 */
public final class DeferredUiAction implements Runnable {
    public final int mode;
    public final Object target;
    public final Object arg;

    public DeferredUiAction(int mode, Object target, Object arg) {
        this.mode = mode;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (mode) {
            default:
                break;
        }
    }
}
