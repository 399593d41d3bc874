/*
 * Two static helpers for the VPN screens: one maps OpenVPN-style connection state names to
 * readable labels, the other joins a server model's parts into inline OpenVPN config text.
 */
package um.ui.home;

import um.model.VpnServiceModel;

/**
 * VPN utility class
 */

public class VpnUtil {

    /**
     * Unknown states are returned unchanged; state must not be null, because a switch on a String
     * calls its hashCode.
     */
    public static String stateLabel(String state) {
        switch (state) {
            case "CONNECTING":
                return "Connecting";
            case "WAIT":
                return "Waiting for server reply";
            case "AUTH":
                return "Authenticating";
            case "GET_CONFIG":
                return "Getting client configuration";
            case "ASSIGN_IP":
                return "Assigning IP addresses";
            case "ADD_ROUTES":
                return "Adding routes";
            case "CONNECTED":
                return "Connected";
            case "DISCONNECTED":
                return "Disconnect";
            case "RECONNECTING":
                return "Reconnecting";
            case "EXITING":
                return "Exiting";
            case "RESOLVE":
                return "Resolving host names";
            case "TCP_CONNECT":
                return "Connecting (TCP)";
            default:
                return state;
        }
    }

    /**
     * Appends the model's base config, then wraps CA, certificate and key in inline ca, cert and
     * key blocks; each opening tag ends in a newline but each body is appended as is, so a body
     * needs a trailing newline for its closing tag to start a new line.
     */
    public static String buildConfigText(VpnServiceModel model) {
        StringBuilder sb = new StringBuilder();

        // client
        sb.append(model.getConf());

        // ca
        sb.append("<ca>\n");
        sb.append(model.getCa());
        sb.append("</ca>\n");

        // cert
        sb.append("<cert>\n");
        sb.append(model.getCert());
        sb.append("</cert>\n");

        // key
        sb.append("<key>\n");
        sb.append(model.getKey());
        sb.append("</key>\n");

        // tls-auth
        if (model.getTls() != null && !model.getTls().trim().equals("")) {
            sb.append("<tls-auth>\n");
            sb.append(model.getTls());
            sb.append("</tls-auth>\n");
        }

        return sb.toString();
    }
}
