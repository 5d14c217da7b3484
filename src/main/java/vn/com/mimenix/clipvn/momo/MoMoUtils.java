package vn.com.mimenix.clipvn.momo;

import android.util.Base64;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MoMoUtils {
	public static String encryptRSA(String toEncrypt, String key) {
		byte[] keyBytes = Base64.decode(key, Base64.NO_WRAP);
		X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = null;
		try {
			keyFactory = KeyFactory.getInstance("RSA");
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generatePublic(spec));
			byte[] cipherText = cipher.doFinal(toEncrypt.getBytes());
			return Base64.encodeToString(cipherText, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String buildRequestData(String phonedata,String transid,String billid,String user,String amount) {
		String result = "";
		JSONObject objData = new JSONObject();
		try {
			objData.put("merchantcode", "MERCHANT_CODE");
			objData.put(Config.PARA_TRANSID, transid);
			objData.put("billid",billid);
			objData.put("username",user);
			objData.put("amount",Integer.parseInt(amount));

			objData.put(Config.PHONE_NUMBER,phonedata.split("\u0007").length >= 1 ? phonedata.split("\u0007")[0] : "");

			result = MoMoUtils.encryptRSA(objData.toString(),
				Config.PUBLIC_KEY);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject object = new JSONObject();
		try {
			object.put(Config.PHONE_NUMBER, phonedata.split("\u0007").length >= 1 ? phonedata.split("\u0007")[0] : "");
			object.put("data", phonedata.split("\u0007").length >= 2 ? phonedata.split("\u0007")[1] : "");
			object.put(Config.HASH, result);
			object.put(Config.IP_ADDRESS, getLocalIpAddress());
			object.put("merchantcode","MERCHANT_CODE");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						Log.e("IP", inetAddress.getHostAddress().toString());
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception ex) {
		}
		return "";
	}
}
