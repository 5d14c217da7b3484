/*
 * Holds the fixed values for MoMo payment requests: a public key, JSON field names and a lookup
 * for the request URL. MoMoUtils encrypts request data with the key and uses these names as keys
 * in the JSON it builds.
 */
package vn.com.mimenix.clipvn.momo;

import android.content.Context;

import vn.com.mimenix.clipvn.R;

public class Config{
    /**
     * Base64 text of an X.509-encoded RSA public key; encryptRSA decodes it with NO_WRAP and
     * encrypts with RSA/ECB/PKCS1Padding.
     */
    public static final String PUBLIC_KEY 			    = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAip7E4c5ylxCsH+g/GMco4/6/nhc1rqZGhGzk0E3cT11OQUeQ9F1rRGML3mk9FAirzzwjsrndxdJaOZTj8xFsxPmBf8j46oac7PgbOL9i/veDDDjUIFITPa+BRzL6DIUXG0PasiU6CLgpCKPUHZLIi7ZedAruWUideIbRoaBuzpaqDuuMqFeLiIapJj6TaAwllS1EwcZyvAD+jRBDsiOnOMRz/KvJZxZ957TtaUVn+UzBDhrYsIMpt8rcFxIFkZBgpgfWbvVaP3nLyWuUrrJMSdNsslnUlOlmfCz2JtIAq3711hfXxYhkY5FjdJwTK5HJEVrUqtC3CPUJG1STNlo1IwIDAQAB";

    public static final String MERCHANT_CODE_VALUE = "";

    /**
     * Read from string resources on each call, so a Context is needed.
     */
    public static String getRequestUrl(Context ctx) {
        return ctx.getString(R.string.momo_request_url);
    }

    public static final  String PHONE_NUMBER        = "phonenumber";
    public static final  String HASH               	= "hash";

    public static String PARA_TRANSID = "transid";
    public static final  String IP_ADDRESS          = "ipaddress";
}
