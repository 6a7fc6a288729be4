/*
 * Abstracts one channel to an applet: open it once, transmit command APDUs to get their response
 * bytes, then close it; each step may fail with SnowballNfcException.
 */
package com.elterix.apdu.internal;

import com.elterix.apdu.service.SnowballNfcException;

/**
 * A channel to one applet: opening it returns the select response.
 */
public interface INfcChannel {
    byte[] openChannel() throws SnowballNfcException;

    byte[] transmit(byte[] command) throws SnowballNfcException;

    void closeChannel() throws SnowballNfcException;
}
