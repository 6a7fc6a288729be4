/*
 * Holds the fixed identifiers of the secure element's system applets: the two card-manager AIDs as
 * bytes and the contactless registry's AID as hex, which BusinessCardQuery and
 * BusinessCardSetDefault address.
 */
package com.elterix.apdu.bean;

public class SeConstants {
    /** the card manager (issuer security domain) that answers GET DATA 9F7F with the CPLC */
    public static final byte[] AID_BYTE_65T = {(byte) 0xA0, 0x00, 0x00, 0x01, 0x51, 0x00, 0x00, 0x00};
    /** the card manager's older AID, tried when the first can't be selected */
    public static final byte[] AID_BYTE_65O = {(byte) 0xA0, 0x00, 0x00, 0x00, 0x03, 0x00, 0x00, 0x00};
    /** the contactless registry service, which lists the applets and switches the default card */
    public static final String AID_CRS = "A00000015143525300";
}
