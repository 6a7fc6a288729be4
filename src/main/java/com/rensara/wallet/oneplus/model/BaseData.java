package com.rensara.wallet.oneplus.model;

/**
 * A secure-element result: result_code ("0" for success), result_msg, and data as JSON text.
 */
public class BaseData {
	public String result_code;
	public String result_msg;
	public String data;

	public String getResult_code() {
		return result_code;
	}

	public void setResult_code(String result_code) {
		this.result_code = result_code;
	}

	public String getResult_msg() {
		return result_msg;
	}

	public void setResult_msg(String result_msg) {
		this.result_msg = result_msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
