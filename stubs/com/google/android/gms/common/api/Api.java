// Stand-in for Google Play services' Api (com.google.android.gms.common.api): an API a GoogleApiClient is
// built with (LocationServices.API, Auth.GOOGLE_SIGN_IN_API); O is the type of its options. The stand-in's
// APIs hand on to Android itself and need no connection of their own.
package com.google.android.gms.common.api;

public final class Api<O> {
}
