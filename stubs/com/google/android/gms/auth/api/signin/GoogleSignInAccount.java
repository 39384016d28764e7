// Stand-in for Google Play services' GoogleSignInAccount (com.google.android.gms.auth.api.signin): the
// account the user picked on the device, with no Google token behind it.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {

    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Always null: no Google server signed in the stand-in's account.
     */
    public String getIdToken() {
        return null;
    }
}
