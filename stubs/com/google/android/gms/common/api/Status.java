// Stand-in for Google Play services' Status (com.google.android.gms.common.api): a status code and, when
// the user can fix the cause, the Intent of the screen that does it (startResolutionForResult starts it).
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public final class Status implements Result {

    private final int statusCode;
    private final Intent resolution;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, Intent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The answer comes back to the activity's onActivityResult with requestCode. A status with no
     * resolution starts nothing.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // This stub starts a plain Intent and never throws, while the real Status sends a
        // PendingIntent with startIntentSenderForResult.
        if (resolution != null) {
            activity.startActivityForResult(resolution, requestCode);
        }
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
