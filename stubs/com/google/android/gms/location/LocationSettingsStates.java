// Stand-in for Google Play services' LocationSettingsStates (com.google.android.gms.location): part of a
// LocationSettingsResult. The app fetches it but reads nothing from it.
package com.google.android.gms.location;

public final class LocationSettingsStates {
}
