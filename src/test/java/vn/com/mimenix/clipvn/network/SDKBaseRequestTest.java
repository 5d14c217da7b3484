/*
 * Builds requests the way the API classes do and sends them through SDKBaseRequest to the stub
 * server. Every request callback and the token-expired listener append one string to mHeard, so a
 * whole exchange can be asserted as an ordered list. sendAndWait waits on the total number of
 * entries, so counts add up across several sends in one test. logIn performs a real login and
 * stores the session in the singleton and preferences, because a refresh needs that stored refresh
 * token.
 */
package vn.com.mimenix.clipvn.network;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkTestCase;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTokenExpiredListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * How SDKBaseRequest hands on each reply code: 0 and other codes to the request's callback;
 * -102, -213, -214 end the session and go to the token-expired listener; -103 refreshes the token
 * and sends the request again. The server accepting the signed data proves the request signing.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKBaseRequestTest extends SdkTestCase {

    /**
     * Each test uses this application context both to send requests and to read what the SDK
     * remembered.
     */
    private final Context mCtx = RuntimeEnvironment.getApplication();
    /**
     * Shared by the request callbacks and the expiry listener, in the order they fire.
     */
    private final List<String> mHeard = new ArrayList<>();

    @Before
    public void listenForExpiry() {
        // Fixes the type the listener reports, so its entries read like "expired -213
        // VGSDK_EXP_PROFILE".
        NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_PROFILE;
        NativeVegaID.getInstance().onTokenExpired = new OnTokenExpiredListener() {
            @Override
            public void onToken(int code, String message, TypeRefreshToken type) {
                mHeard.add("expired " + code + " " + type);
            }
        };
    }

    /** The request's data as the API classes build it: CLIENT_KEY|fields|IP|CLIENT_SECRET, encrypted. */
    private static String data(String... fields) {
        // For fields "player1", "secret1" the plain text is key|player1|secret1|ip|secret, and
        // with no fields key|ip|secret; the IP is the device's local address at call time.
        StringBuilder plain = new StringBuilder(NativeVegaID.getInstance().CLIENT_KEY);
        for (String field : fields) {
            plain.append('|').append(field);
        }
        plain.append('|').append(VegaUtil.getLocalIpAddress()).append('|').append(NativeVegaID.getInstance().CLIENT_SECRET);
        // The plain text is triple-DES encrypted with CLIENT_SECRET as the key, then URL-encoded
        // so it fits in a parameter.
        return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, plain.toString()));
    }

    private static LinkedHashMap<String, String> params(String... pairs) {
        // A LinkedHashMap keeps insertion order, so the four base parameters come first and the
        // pairs follow in the order given.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        params.put("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        params.put("mode", "client");
        params.put("request_time", VegaUtil.getCurrentTime());
        // Pairs are read two at a time, key then value; an odd count would throw on pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return params;
    }

    private void send(String url, LinkedHashMap<String, String> params) {
        // Each callback adds one entry: "start", "result <code> <data>" or "error <message>".
        new SDKBaseRequest(mCtx).setUrl(url).setParams(params).setJsonConverter(new JSONConverter())
                .setCallback(new OnResponseBaseRequestListener() {
                    @Override
                    public void onStart() {
                        mHeard.add("start");
                    }

                    @Override
                    public void onResult(int code, String message, String data) {
                        mHeard.add("result " + code + " " + data);
                    }

                    @Override
                    public void onError(String message) {
                        mHeard.add("error " + message);
                    }
                }).doRequest();
    }

    /**
     * heard is the total the list must reach, not the count for this send: a second request after
     * one that left 2 entries waits for 4.
     */
    private void sendAndWait(String url, LinkedHashMap<String, String> params, int heard) {
        send(url, params);
        waitFor(() -> mHeard.size() >= heard);
    }

    /** Logs player1 in and keeps the session as the SDK does after a login. */
    private String logIn() {
        // Login yields two entries, start and the result, whose data after the 9-character "result
        // 0 " prefix is the account JSON.
        sendAndWait("login", params("data", data("player1", "secret1")), 2);
        String json = mHeard.get(1).substring("result 0 ".length());
        VegaIDAccountObject account = new Gson().fromJson(json, VegaIDAccountObject.class);
        NativeVegaID.getInstance().mAccount = account;
        PreferenceUtil.saveRememberToken(mCtx, account);
        PreferenceUtil.saveRefreshToken(mCtx, account.mRefresh_Token);
        // Cleared so the tests count only the entries of their own requests.
        mHeard.clear();
        return account.mAccess_Token;
    }

    @Test
    public void codeZeroAndOtherCodesReachTheCallback() {
        server.addAccount("player1", "secret1", 0);
        sendAndWait("checkreview", params("data", data()), 2);
        sendAndWait("login", params("data", data("player1", "wrong")), 4);

        // checkreview answers code 0 with data "0"; the wrong password answers -2 with empty data,
        // and both still reach the callback.
        assertEquals("[start, result 0 0, start, result -2 ]", mHeard.toString());
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheRequestSentAgain() {
        server.addAccount("player1", "secret1", 0);
        server.setAccessTokenLifetime(0);
        String expired = logIn();
        server.setAccessTokenLifetime(3600000);

        // Waits for three entries, the third of which must be the successful result of the resent
        // request.
        sendAndWait("getprofile", params("data", data(), "access_token", expired), 3);
        // After one more pass the list must still hold three entries, so nothing else fired after
        // the resend.
        waitFor(() -> true);

        String fresh = PreferenceUtil.getRememberAccessToken(mCtx);
        assertNotEquals(expired, fresh);
        assertEquals(3, mHeard.size());
        // The profile returned by the resent request carries the refreshed token that was just
        // remembered.
        assertTrue(mHeard.toString(), mHeard.get(2).startsWith("result 0 ") && mHeard.get(2).contains(fresh));
    }

    @Test
    public void twoExpiredRequestsEachGetTheirOwnResult() {
        server.addAccount("player1", "secret1", 0);
        server.setAccessTokenLifetime(0);
        String expired = logIn();
        server.setAccessTokenLifetime(3600000);

        // Both requests use the same expired token; six entries means three per request, as in the
        // single case.
        send("getprofile", params("data", data(), "access_token", expired));
        sendAndWait("billing/getbalance", params("data", data(), "access_token", expired), 6);
        waitFor(() -> true);

        assertEquals(mHeard.toString(), 6, mHeard.size());
        // Each reply appears exactly once: the profile by its name field and the balance by its
        // "total" field.
        assertEquals(mHeard.toString(), 1, mHeard.stream().filter(h -> h.contains("\"mName\":\"player1\"")).count());
        assertEquals(mHeard.toString(), 1, mHeard.stream().filter(h -> h.contains("\"total\"")).count());
    }

    @Test
    public void expiredRefreshTokenEndsTheSessionWithoutResult() {
        server.addAccount("player1", "secret1", 0);
        server.setAccessTokenLifetime(0);
        server.setRefreshTokenLifetime(0);
        String expired = logIn();

        // Only two entries, start and the expiry; the request's own callback never gets a result.
        sendAndWait("getprofile", params("data", data(), "access_token", expired), 2);
        waitFor(() -> ShadowToast.showedToast(mCtx.getString(R.string.relogin)));

        assertEquals("[start, expired -213 VGSDK_EXP_PROFILE]", mHeard.toString());
        // Ending the session empties the remembered access token.
        assertEquals("", PreferenceUtil.getRememberAccessToken(mCtx));
    }

    @Test
    public void unknownRefreshTokenReplyEndsTheSessionWithoutResult() {
        server.addAccount("player1", "secret1", 0);
        logIn();

        // The refresh endpoint is called directly with a refresh token the server never issued,
        // and its -214 reply must end the session.
        sendAndWait("authorize/refreshtoken", params("data", data(), "refresh_token", "unknown"), 2);
        waitFor(() -> true);

        assertEquals("[start, expired -214 VGSDK_EXP_PROFILE]", mHeard.toString());
        assertNull(NativeVegaID.getInstance().mAccount);
        assertEquals("", PreferenceUtil.getRememberAccessToken(mCtx));
    }
}
