/*
 * Serializable order-list query with public string fields; count is text, not a number.
 */
package com.rensara.wallet.oneplus.model;

import java.io.Serializable;

public class RequestOrderList implements Serializable{
	public String instance_id;
	public String count;
	public String cplc;

}
