/*
 * Stand-in for an obfuscated config reader (com.b.a.a.a_2, which cannot be named or had): a
 * manifest <meta-data> value, read through ConfigUtil.
 */
package com.b.a.a;

import android.content.Context;

import com.common.config.util.ConfigUtil;

public class a_2 {
	public static String a(Context context, String key) {
		return ConfigUtil.getString(context, key);
	}
}
