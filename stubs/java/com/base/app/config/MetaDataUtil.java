/*
 * Stand-in for an outside config reader (com.base.app.config, not served): a manifest
 * <meta-data> value, read through ConfigUtil.
 */
package com.base.app.config;

import android.content.Context;

import com.common.config.util.ConfigUtil;

public class MetaDataUtil {
	public static String getMetaValue(Context context, String key) {
		return ConfigUtil.getString(context, key);
	}
}
