// Stand-in for the push client's base service: hands the push intents to the subclass callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    private final String[] senderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMBaseIntentService");
        this.senderIds = senderIds;
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onError(Context context, String errorId);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Unlike the library, deleted-message notices are not split out to onDeletedMessages here.
        if (ACTION_RECEIVE.equals(action)) {
            onMessage(this, intent);
        } else if (ACTION_REGISTRATION.equals(action)) {
            String id = intent.getStringExtra("registration_id");
            String unregistered = intent.getStringExtra("unregistered");
            String error = intent.getStringExtra("error");
            if (id != null) {
                onRegistered(this, id);
            } else if (unregistered != null) {
                onUnregistered(this, unregistered);
            } else if (error != null) {
                // All errors go to onError; the library retries SERVICE_NOT_AVAILABLE instead.
                onError(this, error);
            }
        }
    }
}
