/*
 * Stand-in for an outside config library (com.common.config.util, not served): reads the values
 * the manifest gives as <meta-data> of the application.
 */
package com.common.config.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ConfigUtil {
	private static Bundle metaData(Context context) {
		try {
			Bundle data = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return data == null ? new Bundle() : data;
		} catch (PackageManager.NameNotFoundException e) {
			return new Bundle();
		}
	}

	public static String getString(Context context, String key) {
		Object value = metaData(context).get(key);
		return value == null ? "" : value.toString();
	}

	public static int getInt(Context context, String key) {
		return metaData(context).getInt(key);
	}
}
