package um.ui.listener;

/**
 * Told of each new VPN status through ObserverRegistry.
 */
public interface VpnStatusListener {

    /**
     * Called on the thread that called notifyStatusChanged, which need not be the main thread.
     */
    void onStatusChanged(int status);
}
