/*
 * Stand-in for Google Cloud Messaging (Google's push service can't be had here): register gives this app, on this
 * device, a registration id for the sender, the same one on every call until the process ends.
 */
package com.google.android.gms.gcm;

import java.io.IOException;
import java.util.UUID;

import android.content.Context;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;
	private final String packageName;
	private final String deviceId = UUID.randomUUID().toString();

	private GoogleCloudMessaging(Context context) {
		packageName = context.getPackageName();
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context);
		}
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
			throw new IOException("INVALID_SENDER");
		}
		return "APA91" + UUID.nameUUIDFromBytes((String.join(",", senderIds) + "/" + packageName + "/" + deviceId).getBytes());
	}
}
