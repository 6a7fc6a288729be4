/*
 * Sets the default contactless card by sending SET STATUS to the contactless registry, and reports
 * the outcome as an int code.
 */
package com.elterix.business.inner;

import android.content.Context;

import com.elterix.apdu.bean.SeConstants;
import com.elterix.common.bean.Command;
import com.elterix.common.exception.SnowballException;

/**
 * Makes a card the default one: SET STATUS to the contactless registry activates the applet on
 * the contactless interface.
 */
public class BusinessCardSetDefault {
    /** the media holding the registry; only the eSE (0) has one */
    public BusinessCardSetDefault(int mediaType) {
    }

    /** 0 on success, else the error code */
    public int switchCard(Context context, String instanceId) {
        // Uses P1 01 and P2 01 with the AID as data. Lc is the AID's byte count, so an AID of 14
        // hex digits gives "80F0010107" followed by the AID.
        String command = "80F00101" + String.format("%02X", instanceId.length() / 2) + instanceId;
        try {
            BusinessCardQuery.run(context, SeConstants.AID_CRS, new Command(command, null));
            return 0;
        } catch (SnowballException e) {
            // Errors are returned as the job's code instead of thrown, so callers test the result
            // against 0.
            return e.getCode();
        }
    }
}
