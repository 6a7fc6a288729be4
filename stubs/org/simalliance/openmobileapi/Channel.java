// Stand-in for the Open Mobile API's channel (see SEService): each command APDU gets the response
// the card image gives it, or the status word 6D00 when the image has none.
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.Map;

public class Channel {
    private Map<String, String> applet;

    Channel(Map<String, String> applet) {
        this.applet = applet;
    }

    public byte[] getSelectResponse() {
        return CardImage.bytes(applet.get("select"));
    }

    public byte[] transmit(byte[] command) throws IOException {
        if (applet == null) {
            throw new IllegalStateException("channel is closed");
        }
        String response = applet.get(CardImage.hex(command));
        return CardImage.bytes(response == null ? "6D00" : response);
    }

    public void close() {
        applet = null;
    }
}
