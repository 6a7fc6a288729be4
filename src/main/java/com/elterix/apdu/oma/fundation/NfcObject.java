/*
 * Pairs an open INfcChannel with its select response and the key it is stored under in
 * NfcObjectContainer. The constructor is package-private, so only the container's push creates
 * these.
 */
package com.elterix.apdu.oma.fundation;

import com.elterix.apdu.internal.INfcChannel;

/**
 * An open channel with its select response, kept under its applet, channel type and media.
 */
public class NfcObject {
    final String instanceId;
    final int channelType;
    final int mediaType;
    private final INfcChannel nfcChannel;
    private final byte[] response;

    NfcObject(INfcChannel nfcChannel, byte[] response, String instanceId, int channelType, int mediaType) {
        this.nfcChannel = nfcChannel;
        this.response = response;
        this.instanceId = instanceId;
        this.channelType = channelType;
        this.mediaType = mediaType;
    }

    /**
     * All three parts of the key must match; instanceId is compared case-sensitively, so "a000…"
     * and "A000…" count as different channels.
     */
    boolean is(String instanceId, int channelType, int mediaType) {
        return this.instanceId.equals(instanceId) && this.channelType == channelType && this.mediaType == mediaType;
    }

    public byte[] getResponse() {
        return response;
    }

    public INfcChannel getNfcChannel() {
        return nfcChannel;
    }
}
