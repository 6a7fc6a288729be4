/*
 * Serializable city-list response: a code, a message and a raw string payload in data.
 */
package com.rensara.wallet.oneplus.model;

import java.io.Serializable;

public class CityListResponse implements Serializable {

	public String resp_code;
	public String resp_msg;
	public String data;
	
}
