// Small stand-in for the outside push library (com.google.android.gms.gcm.GoogleCloudMessaging),
// written from this project's callers (GCMHelper, GcmIntentService).
//
// There is no push service here: register() answers at once with a registration id derived from
// the sender id and the app package (the same pair always gives the same id, and it is URL-safe),
// and getMessageType() reads the intent's "message_type" extra, so a test can deliver a push by
// starting GcmIntentService with the message's extras.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		// There is no main-thread or empty-sender check here, though the library throws for both.
		String key = context.getPackageName() + ":" + String.join(",", senderIds);
		return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
