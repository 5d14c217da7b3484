package vn.com.mimenix.clipvn.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import vn.com.mimenix.clipvn.momo.MoMoUtils;
import vn.com.mimenix.vegautils.validateData.ValidateDataUtil;

/**
 * Request helpers: payload encryption, signature hash, device values and the request time.
 */
public class VegaUtil {

    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Base64 (no line breaks) of DESede/ECB/PKCS5Padding over the UTF-8 text; the 24-byte key is
     * MD5 of the UTF-8 key followed by its first 8 bytes.
     */
    public static String tripleDesEncrypt(String key, String plain) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            byte[] keyBytes = Arrays.copyOf(md5, 24);
            System.arraycopy(md5, 0, keyBytes, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DESede"));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lowercase hex MD5 of the UTF-8 text.
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getLocalIpAddress() {
        return MoMoUtils.getLocalIpAddress();
    }

    /**
     * ANDROID_ID, or "" when the device has none.
     */
    public static String getDeviceId(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Local time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date());
    }

    public static boolean isEmail(String email) {
        return ValidateDataUtil.isValidEmail(email);
    }
}
