package trc.nmcd;

/**
 * Interface implemented by classes that want to receive a notification that
 * the system has completed initialization.
 * */
public interface InitializeTaskDelegate {
    /**
     * Called on the UI thread once initialization has finished without cancellation.
     */
    public void onInitializationComplete();
}
