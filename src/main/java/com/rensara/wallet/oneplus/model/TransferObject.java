/*
 * Empty Serializable base, so subclasses such as CardTreeServer become Serializable without extra
 * members.
 */
package com.rensara.wallet.oneplus.model;

import java.io.Serializable;

/**
 * 用于网络传输的对象基类。
 */

public class TransferObject implements Serializable {
	
	private static final long serialVersionUID = 1L;

}
