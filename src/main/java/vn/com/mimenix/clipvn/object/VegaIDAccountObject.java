/*
 * Gson fills each field from the JSON key named in its annotation; the alternate key lets the same
 * class read back JSON written with the Java field names. Strings start empty and numbers at 0, so
 * a key missing from the JSON keeps that default.
 */
package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * The logged-in account, read with Gson from the reply's data (and from the saved copy). Each
 * field also accepts its Java name as the JSON key.
 */
public class VegaIDAccountObject extends VegaObject
{
	@SerializedName(value = "id", alternate = {"mId"})
	public String mId = "";

	@SerializedName(value = "name", alternate = {"mName"})
	public String mName = "";

	@SerializedName(value = "nickname", alternate = {"mNickName"})
	public String mNickName = "";

	@SerializedName(value = "fullname", alternate = {"mFullName"})
	public String mFullName = "";

	@SerializedName(value = "email", alternate = {"mEmail"})
	public String mEmail = "";

	@SerializedName(value = "mobile", alternate = {"mMobile"})
	public String mMobile = "";

	@SerializedName(value = "original_id", alternate = {"mOriginalId"})
	public String mOriginalId = "";

	/**
	 * The session tokens travel inside this object, so replacing the account object also replaces
	 * the tokens.
	 */
	@SerializedName(value = "access_token", alternate = {"mAccess_Token"})
	public String mAccess_Token = "";

	@SerializedName(value = "refresh_token", alternate = {"mRefresh_Token"})
	public String mRefresh_Token = "";

	/**
	 * The account screen shows this number as the balance, followed by the coin label.
	 */
	@SerializedName(value = "totalpay", alternate = {"mTotal_Pay"})
	public int mTotal_Pay;

	@SerializedName(value = "totalcoin", alternate = {"mTotal_Coin"})
	public int mTotal_Coin;

	@SerializedName(value = "verify_email_status", alternate = {"mVerify_Email_Status"})
	public int mVerify_Email_Status;

	@SerializedName(value = "verify_mobile_status", alternate = {"mVerify_Mobile_Status"})
	public int mVerify_Mobile_Status;

	@SerializedName(value = "identity_card", alternate = {"mIdentity_Card"})
	public String mIdentity_Card = "";

	@SerializedName(value = "identity_card_date", alternate = {"mIdentity_card_date"})
	public String mIdentity_card_date = "";

	@SerializedName(value = "identity_card_loc", alternate = {"mIdentity_card_loc"})
	public String mIdentity_card_loc = "";

	/**
	 * Gson calls this no-argument constructor, so the field initializers run and stay as defaults
	 * for keys the JSON lacks.
	 */
	public VegaIDAccountObject()
	{

	}
}
