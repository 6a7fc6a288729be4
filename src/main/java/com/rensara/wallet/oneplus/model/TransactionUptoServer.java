package com.rensara.wallet.oneplus.model;

/**
 * ORMLite row of a transaction the secure element recorded that is still to be sent to the
 * server: the same columns as Transaction, in a table of its own.
 */
public class TransactionUptoServer extends Transaction {
}
