package com.rensara.wallet.oneplus.model;

import com.elterix.common.util.JsonUtil;

/**
 * A server answer to a JSON post: result_code ("0000" for success), result_msg, and data as JSON text.
 */
public class BaseDataBean {
	public String result_code;
	public String result_msg;
	public String data;

	/** data as an object of the class, or null */
	public <T> T getDataObject(Class<T> clazz) {
		return JsonUtil.getInstance().deSerializeString(data, clazz);
	}
}
