/*
 * Stores everything in one SharedPreferences file, "wallet_cache": strings as they are, and
 * entities as their JSON through JsonUtil.
 */
package com.rensara.wallet.oneplus.utils;

import android.content.Context;

import com.elterix.common.util.JsonUtil;

/**
 * The app's cache in SharedPreferences: plain fields, and entities kept as their JSON.
 */
public class PreferencesUtil {
	private static final String PREFERENCES = "wallet_cache";
	private static final PreferencesUtil instance = new PreferencesUtil();

	public static PreferencesUtil getInstance() {
		return instance;
	}

	public void keepField(String key, String value, Context context) {
		// commit writes synchronously, blocking the calling thread until the value is stored.
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** the field, or "" when none is kept */
	public String getField(String key, Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
	}

	public void keepEntity(String key, Object entity, Context context) {
		keepField(key, JsonUtil.getInstance().serializeObject(entity), context);
	}

	/** the entity, or null when none is kept */
	public <T> T getEntity(String key, Class<T> clazz, Context context) {
		String json = getField(key, context);
		// An empty stored string counts as nothing kept, so null is returned without calling
		// JsonUtil.
		return json.length() == 0 ? null : JsonUtil.getInstance().deSerializeString(json, clazz);
	}
}
