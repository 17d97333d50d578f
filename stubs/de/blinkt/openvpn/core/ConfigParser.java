// Stand-in for ics-openvpn's de.blinkt.openvpn.core.ConfigParser: reads an OpenVPN client config and
// turns its `remote host port [proto]` lines into a profile's connections.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class ConfigParser {
    private final List<String[]> options = new ArrayList<>();

    public void parseConfig(Reader reader) throws IOException {
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#") && !line.startsWith(";")) {
                // Splits on whitespace only; quoting, escapes and inline blocks such as <ca>,
                // which ics-openvpn parses, are not handled.
                options.add(line.split("\\s+"));
            }
        }
    }

    public VpnProfile convertProfile() throws IOException {
        boolean client = false;
        String proto = "udp";
        List<String[]> remotes = new ArrayList<>();
        for (String[] o : options) {
            if (o[0].equals("client")) client = true;
            else if (o[0].equals("proto") && o.length > 1) proto = o[1];
            else if (o[0].equals("remote") && o.length > 1) remotes.add(o);
        }
        if (!client || remotes.isEmpty()) {
            // Throws IOException; ics-openvpn reports a bad config as its own ConfigParseError.
            throw new IOException("not an OpenVPN client config with a remote");
        }
        VpnProfile profile = new VpnProfile("converted Profile");
        profile.mConnections = new Connection[remotes.size()];
        for (int i = 0; i < remotes.size(); i++) {
            String[] r = remotes.get(i);
            Connection c = new Connection();
            c.mServerName = r[1];
            if (r.length > 2) c.mServerPort = r[2];
            c.mUseUdp = !(r.length > 3 ? r[3] : proto).startsWith("tcp");
            profile.mConnections[i] = c;
        }
        return profile;
    }
}
