/*
 * Process-wide list of VPN status listeners. register and unregister lock the list, and
 * notifyStatusChanged calls each listener outside the lock.
 */
package um.data;

import java.util.ArrayList;
import java.util.List;

import um.ui.listener.VpnStatusListener;

/**
 * Holds the listeners of the VPN status and tells each of them a new status.
 */
public class ObserverRegistry {

    private static final ObserverRegistry INSTANCE = new ObserverRegistry();

    private final List<VpnStatusListener> listeners = new ArrayList<>();

    public static ObserverRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(VpnStatusListener listener) {
        // A second registration of the same listener is ignored, so each listener is told once per
        // status.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(VpnStatusListener listener) {
        listeners.remove(listener);
    }

    public void notifyStatusChanged(int status) {
        List<VpnStatusListener> copy;
        synchronized (this) {
            // The snapshot is taken under the lock, so a listener can unregister itself or others
            // during its callback without a ConcurrentModificationException.
            copy = new ArrayList<>(listeners);
        }
        for (VpnStatusListener listener : copy) {
            listener.onStatusChanged(status);
        }
    }
}
