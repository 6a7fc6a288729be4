// Stand-in for the Open Mobile API's session (see SEService): opens channels to the applets the
// card image holds.
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Session {
    private final List<Channel> channels = new ArrayList<>();

    public Channel openBasicChannel(byte[] aid) throws IOException {
        return open(aid);
    }

    public Channel openLogicalChannel(byte[] aid) throws IOException {
        return open(aid);
    }

    private Channel open(byte[] aid) throws IOException {
        Channel channel = new Channel(CardImage.load().applet(aid));
        channels.add(channel);
        return channel;
    }

    public void closeChannels() {
        for (Channel channel : channels) {
            channel.close();
        }
        channels.clear();
    }

    public void close() {
        closeChannels();
    }
}
