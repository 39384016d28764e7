// Stand-in for Google Play services' CommonStatusCodes (com.google.android.gms.common.api): the status
// codes the app and the stand-ins use, with their real values.
package com.google.android.gms.common.api;

public class CommonStatusCodes {

    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int CANCELED = 16;

    protected CommonStatusCodes() {
    }
}
