// Stand-in for Google Play services' GoogleSignInOptions (com.google.android.gms.auth.api.signin): the
// options of Auth.GOOGLE_SIGN_IN_API. The stand-in's account always carries its email (the account
// chooser returns it), so requestEmail() asks for nothing more.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {

        /**
         * Ignores the options passed, unlike Play services, which copies them.
         */
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
