// Stand-in for Google Play services' Auth (com.google.android.gms.auth.api): Google sign-in handed on to
// Android's account chooser for Google accounts. The account the user picks is the signed-in account: its
// email is the account name, its display name is made from the part before the '@', and it has no ID
// token. No picked account means a CANCELED status. signOut forgets the account.
package com.google.android.gms.auth.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class Auth {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<GoogleSignInOptions>();

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {

        // The signed-in account: the chooser shows it as the one selected until signOut.
        private Account signedInAccount;

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            // Ignores the client and its options and returns Android's account chooser, where Play
            // services returns its own sign-in screen.
            return AccountManager.newChooseAccountIntent(signedInAccount, null, new String[]{GOOGLE_ACCOUNT_TYPE},
                    false, null, null, null, null);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String accountName = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (TextUtils.isEmpty(accountName)) {
                return new GoogleSignInResult(null, new Status(CommonStatusCodes.CANCELED));
            }
            signedInAccount = new Account(accountName, GOOGLE_ACCOUNT_TYPE);
            return new GoogleSignInResult(new GoogleSignInAccount(accountName, displayNameOf(accountName)),
                    new Status(CommonStatusCodes.SUCCESS));
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            signedInAccount = null;
            return new PendingResult<Status>() {
                @Override
                public void setResultCallback(final ResultCallback<? super Status> callback) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new Status(CommonStatusCodes.SUCCESS));
                        }
                    });
                }
            };
        }
    };

    private Auth() {
    }

    /**
     * "asha.rao@example.com" gives "Asha Rao": the part before the '@', split at dots, underscores and
     * hyphens, each word with a capital first letter.
     */
    private static String displayNameOf(String email) {
        int at = email.indexOf('@');
        String localPart = at < 0 ? email : email.substring(0, at);
        StringBuilder displayName = new StringBuilder();
        for (String word : localPart.split("[._-]+")) {
            if (word.isEmpty()) {
                continue;
            }
            if (displayName.length() > 0) {
                displayName.append(' ');
            }
            displayName.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return displayName.toString();
    }
}
