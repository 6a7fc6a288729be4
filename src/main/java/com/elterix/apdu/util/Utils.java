/*
 * Helpers for secure-element results: mapping an error message to a finer error code, and
 * splitting BER-TLV hex into tag and value pairs.
 */
package com.elterix.apdu.util;

import java.util.ArrayList;
import java.util.List;

public class Utils {
    /**
     * Refines a secure-element error from its message: a busy basic channel gives 400903, a
     * service that isn't connected 400925, anything else the default code.
     */
    public static int convertDetailErrorCodeForSe(int defaultCode, String msg) {
        if (msg == null) {
            return defaultCode;
        }
        // Matching ignores case, and the busy tests run before "not connected": "Basic channel is
        // busy" gives 400903, and so does a message containing both phrases.
        String text = msg.toLowerCase();
        if (text.contains("basic channel") || text.contains("channel in use") || text.contains("busy")) {
            return 400903;
        }
        if (text.contains("not connected")) {
            return 400925;
        }
        return defaultCode;
    }

    /**
     * The tag and value hex of each BER-TLV object in hex, in order, one level deep.
     */
    public static List<String[]> parseTlv(String hex) {
        List<String[]> objects = new ArrayList<>();
        int i = 0;
        // Stops once fewer than four hex digits remain (one tag byte and one length byte), so a
        // trailing lone byte is ignored.
        while (i + 4 <= hex.length()) {
            int start = i;
            // A first tag byte with its low five bits all set means more tag bytes follow, each
            // with bit 8 set until the last. For example, "5F2A020156" reads 5F (more) then 2A
            // (last), giving tag "5F2A", length 02 and value "0156".
            boolean moreTagBytes = (Integer.parseInt(hex.substring(i, i + 2), 16) & 0x1F) == 0x1F;
            i += 2;
            while (moreTagBytes) {
                moreTagBytes = (Integer.parseInt(hex.substring(i, i + 2), 16) & 0x80) != 0;
                i += 2;
            }
            String tag = hex.substring(start, i);
            int length = Integer.parseInt(hex.substring(i, i + 2), 16);
            i += 2;
            // Long form: the low seven bits count the length bytes that follow, so 0x82 means the
            // next two bytes hold the length, as in "820100" for 256 value bytes.
            if (length > 0x80) {
                int lengthBytes = length & 0x7F;
                length = Integer.parseInt(hex.substring(i, i + lengthBytes * 2), 16);
                i += lengthBytes * 2;
            }
            objects.add(new String[]{tag, hex.substring(i, i + length * 2)});
            i += length * 2;
        }
        return objects;
    }
}
