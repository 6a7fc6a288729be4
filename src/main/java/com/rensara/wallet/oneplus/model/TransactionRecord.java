package com.rensara.wallet.oneplus.model;

/**
 * A transaction of the card's log.
 */
public class TransactionRecord {
}
