// Stand-in for the phone maker's NFC service ("oneplus_nfc_service", a device): the die id of its
// NFC controller, and the transit card its radio is tuned for.
package com.oem.os;

public class OnePlusNfcManager {
    private final String dieId;
    private String cardType;

    public OnePlusNfcManager(String dieId) {
        this.dieId = dieId;
    }

    public String getDieId() {
        return dieId;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
