/*
 * Stand-in for the network around the native messaging core: file transfers that the core runs in the
 * background (run to their end here on demand) and the SIP servers a SIP account registers with (a domain
 * with its users). Peers are reached through Peer.
 */
package standin.core;

import java.util.HashMap;
import java.util.Locale;

public final class Network {
    private Network() {
    }

    /** Whether traffic flows between the user's core and the peers (VPN client reachable, VPN on, network up). */
    public static boolean isUp() {
        CoreState s = CoreState.get();
        return s.tx(s::connected);
    }

    /** Runs every running file transfer to its end (the core's network thread does it bit by bit). */
    public static void finishTransfers() {
        CoreState s = CoreState.get();
        for (int i = 0; i < 100_000 && s.step(); i++) {
            // each step copies one chunk of each running transfer
        }
    }

    /** A SIP server reachable under this domain with one user (login, password). */
    public static void addSipServer(String domain, String login, String password) {
        CoreState s = CoreState.get();
        s.run(() -> {
            s.sipServers.computeIfAbsent(domain.toLowerCase(Locale.ROOT), d -> new HashMap<>()).put(login, password);
            s.register();
        });
    }
}
