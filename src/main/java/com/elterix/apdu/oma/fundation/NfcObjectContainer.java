/*
 * Keeps the open channels in a process-wide singleton list, looked up by applet, channel type and
 * media. Callers check isFull before push, because push adds without checking the limit or
 * duplicates; pull then returns the first match. remove and removeAll close each channel before
 * dropping it. A failed close is only logged, so the entry is dropped anyway.
 */
package com.elterix.apdu.oma.fundation;

import com.elterix.apdu.internal.INfcChannel;
import com.elterix.apdu.service.SnowballNfcException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The open channels: one basic channel and a few logical ones at most.
 */
public class NfcObjectContainer {
    private static final int CHANNEL_LIMIT = 4;
    private static final NfcObjectContainer instance = new NfcObjectContainer();
    /**
     * Each loop here walks a snapshot of the CopyOnWriteArrayList, so another thread's push or
     * remove never throws ConcurrentModificationException in pull or removeAll.
     */
    private final List<NfcObject> objects = new CopyOnWriteArrayList<>();

    public static NfcObjectContainer getInstance() {
        return instance;
    }

    public NfcObject pull(String instanceId, int channelType, int mediaType) {
        for (NfcObject object : objects) {
            if (object.is(instanceId, channelType, mediaType)) {
                return object;
            }
        }
        return null;
    }

    public boolean isFull() {
        // True at four entries, and the basic channel counts toward that limit alongside the
        // logical ones.
        return objects.size() >= CHANNEL_LIMIT;
    }

    public void push(INfcChannel channel, byte[] response, String instanceId, int channelType, int mediaType) {
        objects.add(new NfcObject(channel, response, instanceId, channelType, mediaType));
    }

    public List<NfcObject> list() {
        return objects;
    }

    /** closes the channel and drops it */
    public void remove(String instanceId, int channelType, int mediaType) {
        NfcObject object = pull(instanceId, channelType, mediaType);
        if (object != null) {
            close(object);
            objects.remove(object);
        }
    }

    public void removeAll() {
        for (NfcObject object : objects) {
            close(object);
        }
        objects.clear();
    }

    private void close(NfcObject object) {
        try {
            object.getNfcChannel().closeChannel();
        } catch (SnowballNfcException e) {
            e.printStackTrace();
        }
    }
}
