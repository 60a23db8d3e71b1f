/*
 * Stand-in for Google Cloud Messaging (play-services-gcm is not served, and this host has no
 * Play services): register hands out a registration id made for this install.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /**
     * The id is made locally, with no server call as in GCM; an empty senderIds array throws.
     */
    public String register(String... senderIds) throws IOException {
        return senderIds[0] + ":" + UUID.randomUUID();
    }
}
