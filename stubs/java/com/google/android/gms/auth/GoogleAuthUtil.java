// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil: the account id and the
// OAuth token are made on the device from the chosen account (no Google server is reached).
package com.google.android.gms.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getAccountId(Context context, String accountName) throws GoogleAuthException, IOException {
        checkAccountName(accountName);
        // Google account ids are 21 decimal digits.
        return new BigInteger(1, md5("google:" + accountName)).toString().substring(0, 21);
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        checkAccountName(accountName);
        // Unlike a real OAuth token, this one is only the URL-safe Base64 of id|name|scope|current
        // millis, so anyone can decode it, and each call gives a different token.
        String plain = getAccountId(context, accountName) + "|" + accountName + "|" + scope + "|"
                + System.currentTimeMillis();
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static void checkAccountName(String accountName) throws GoogleAuthException {
        if (TextUtils.isEmpty(accountName)) {
            throw new GoogleAuthException("BadUsername");
        }
    }

    private static byte[] md5(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
