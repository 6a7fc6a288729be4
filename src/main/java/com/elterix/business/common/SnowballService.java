/*
 * Holds the process-wide SDK entry. The first getInstance call creates it, building the
 * WalletServiceProvider and the one OmaApdu that every task reaches through getApdu.
 */
package com.elterix.business.common;

import android.content.Context;

import com.elterix.apdu.IApdu;
import com.elterix.apdu.oma.OmaApdu;

/**
 * The SDK's entry: the wallet service provider, and the secure element its jobs share.
 */
public class SnowballService {
    private static SnowballService instance;
    private final WalletServiceProvider provider;
    private final IApdu apdu = new OmaApdu();

    private SnowballService(Context context) {
        provider = new WalletServiceProvider(context);
    }

    /**
     * Synchronized so two first callers still build only one instance. The provider keeps the
     * Context from that first call; Contexts passed later are ignored.
     */
    public static synchronized SnowballService getInstance(Context context) {
        if (instance == null) {
            instance = new SnowballService(context);
        }
        return instance;
    }

    public WalletServiceProvider getWalletServiceProvider() {
        return provider;
    }

    public IApdu getApdu() {
        return apdu;
    }
}
