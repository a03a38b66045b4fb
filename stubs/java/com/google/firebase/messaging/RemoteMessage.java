/*
 * Stand-in for FCM's RemoteMessage (firebase-messaging cannot be resolved here), built from the
 * Bundle the FCM host hands in: "gcm.notification.title"/"gcm.notification.body" form the
 * notification, every other key is data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final Map<String, String> data = new HashMap<>();
	private Notification notification;

	public RemoteMessage(Bundle bundle) {
		for (String key : bundle.keySet()) {
			if (!key.startsWith("gcm.notification.")) {
				data.put(key, String.valueOf(bundle.get(key)));
			}
		}
		if (bundle.containsKey("gcm.notification.title") || bundle.containsKey("gcm.notification.body")) {
			notification = new Notification(bundle.getString("gcm.notification.title"), bundle.getString("gcm.notification.body"));
		}
	}

	public Map<String, String> getData() {
		return data;
	}

	public Notification getNotification() {
		return notification;
	}

	public static class Notification {
		private final String title, body;

		Notification(String title, String body) {
			this.title = title;
			this.body = body;
		}

		public String getTitle() {
			return title;
		}

		public String getBody() {
			return body;
		}
	}
}
