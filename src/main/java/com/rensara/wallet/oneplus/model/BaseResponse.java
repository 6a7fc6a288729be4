package com.rensara.wallet.oneplus.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * A server answer to a form post: status "0" for success, its message and data.
 */
public class BaseResponse {
	public String status;
	public String message;
	public JsonObject data;

	/** status as a number; -1 when it is none */
	public int getStatus() {
		try {
			return Integer.parseInt(status);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public String getMessage() {
		return message;
	}

	/** data as an object of the class */
	public <T> T getData(Class<T> clazz) {
		return new Gson().fromJson(data, clazz);
	}
}
