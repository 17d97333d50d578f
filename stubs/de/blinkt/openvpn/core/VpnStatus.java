// Stand-in for ics-openvpn's de.blinkt.openvpn.core.VpnStatus: state listeners and the state reports to them.
package de.blinkt.openvpn.core;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class VpnStatus {
    private static final List<StateListener> stateListeners = new ArrayList<>();

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    public static synchronized void addStateListener(StateListener sl) {
        if (!stateListeners.contains(sl)) {
            // Unlike ics-openvpn, a new listener is not sent the last reported state on
            // registration.
            stateListeners.add(sl);
        }
    }

    public static synchronized void removeStateListener(StateListener sl) {
        stateListeners.remove(sl);
    }

    public static synchronized void updateStateString(String state, String msg, int resid, ConnectionStatus level) {
        for (StateListener sl : new ArrayList<>(stateListeners)) {
            sl.updateState(state, msg, resid, level, null);
        }
    }
}
