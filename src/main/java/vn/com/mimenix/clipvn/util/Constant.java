/*
 * Holds the shared string and int constants that screens, payment flows and storage code compare
 * against or use as keys. Because it is an interface, every field is implicitly public static
 * final. Its String and int values are compile-time constants that javac copies into each class
 * that reads them, so a changed value only takes effect once those classes are recompiled. Many
 * values are plain phrases with spaces and are matched by exact text, so editing the text of a
 * persisted key leaves earlier saved entries unreadable under the new one.
 */
package vn.com.mimenix.clipvn.util;

public interface Constant {
    /**
     * An int, unlike the String login-type codes below, so compare it only with int values.
     */
    int SCREEN_LOGIN_GOOGLE = 4;
    /**
     * For these keys the value text, not the field name, is what has to match between the code
     * that writes a value and the code that reads it back.
     */
    String KEY_PHONE_OR_EMAIL = "phone_or_email";
    String KEY_MESSAGE_EXTRA="message_extra";
    String KEY_TOKEN_EXTRA="token_extra";
    String KEY_ACCOUNT_VEGAID = "account vega id";

    String SAVE_DATA_USERNAME = "save data username";
    /**
     * An int request code; it only has to differ from other codes compared in the same callback,
     * such as MY_PERMISSIONS_REQUEST_SYSTEM_ALERT_WINDOW (123).
     */
    int RC_SIGN_IN = 1;
    String SCREEN_SHOW = "screen show";
    String POPUP = "popup";
    String TYPE_LOGIN = "type login";
    /**
     * Login types are strings, not ints: "4" for Facebook and "8" for Google.
     * CONNECT_TYPE_FACE/CONNECT_TYPE_GOOGLE and LOGIN_FACEBOOK/LOGIN_GOOGLEPLUS reuse the same
     * pair, so a value stored under one set compares equal to the others.
     */
    String TYPE_LOGIN_FACEBOOK = "4";
    String TYPE_LOGIN_GOOGLE = "8";


    String SHOW_REGISTER = "show register screen";
    String SHOW_LOGIN = "show login";


    String SHOW_LOGIN_GAME = "show login game";
    /**
     * Dotted com.action names, unlike the phrase-style keys around them, follow the form of
     * Android intent actions. SHOW_LOGIN and SHOW_LOGIN_SCREEN are different strings, so code
     * matching one does not match the other.
     */
    String SHOW_LOGIN_SCREEN = "com.action.SHOW_LOGIN_SCREEN";

    /**
     * Two distinct keys with similar names; they never compare equal to each other.
     */
    String SHOW_ACCOUNT_INFO = "show account information";
    String SHOW_INFOR_ACCOUNT = "show information account";

    String ACTION_ACCOUNT_VEGAID_CHANGE = "change account vegaId";

    String SHOW_PAYWAY = "show pay way";

    String SHOW_UPDATE_NICKNAME = "show update nickname";

    String SHOW_FROM_PAYMENT_PACKAGE = "SHOW_FROM_PAYMENT_PACKAGE";

    String TYPE_RECHARGE = "type recharge";

    String TYPE_PAY_CLIP = "TYPE_PAY_CLIP";

    String RECHARGE_TYPE_PACKAGE = "recharge type package";

    String RECHARGE_PACKAGE = "recharge package";
    /**
     * Several values here are Vietnamese phrases with diacritics. They compare by exact Unicode
     * text, so retyping one without accents or with a different normalisation produces a different
     * key.
     */
    String RECHARGE_VXU = "nạp vxu vào tài khoản vegaid";
    String PAYMENT_PACKAGE = "thanh toán gói cước";
    String PAYMENT_PACKAGE_OTT = "thanh toán gói cước dịch vụ";
    String RECHARGE_ZEN = "RECHARGE_ZEN";
    String RECHARGE_COIN = "thanh toán gói cước game";
    String GABA_HISTORY = "gaba show history";
    String PAYMENT_GABA = "thanh toán cho gaba";
    String SHOW_HISTORY = "show history";

    String CATE_GET_LIST_PACKAGE = "LAY DANH SACH THANH TOAN";
    String TYPE_RECHARGE_PACKAGE = "type recharge package";
    String TYPE_RECHARGE_GAME = "type recharge game";

    String CLIENT_TYPE_ANDROID = "G";

    String TYPE_RECHARGE_VXU = "type recharge vxu";
    String RECHARGETYPE = "recharge type";
    String RECHARGEMOBILEINIT = "recharge mobile init";

    String TOTALCOIN_ACCOUNT = "totalcoin";

    String TOTALPAY_ACCOUNT = "totalpay";

    String FULLNAME_ACCOUNT = "fullname";

    String AVATAR_ACCOUNT = "avatar";

    String BIRTHDAY = "birthday";
    String GAME_18_PLUS = "";

    /**
     * Two-letter ISO 3166-1 country code, upper case as written.
     */
    String COUNTRY_CODE_VIETNAM = "VN";

    /**
     * Payment method codes run 1 to 5 with no gaps, so each code maps to one method, and 0 or any
     * value above 5 matches none.
     */
    int WALLET_CODE = 1;
    int VISA_CODE = 2;
    int VXU_CODE = 3;
    int ATM_CODE = 4;
    int CARD_CODE = 5;

    /**
     * A fixed prefix that already ends in a query parameter, so anything appended after it must
     * start with an ampersand rather than a question mark.
     */
    String DEEP_LINK_PREFIX = "momo://?action=payWithAppToken";

    String GET_PRODUCT = "product";

    String CATE_REGISTER = "REGISTER";

    /**
     * Category labels, mostly upper case with underscores. A few, such as REGISTER_GAME and
     * CATE_MISS_PASSWORD, contain spaces instead, so spelling matters if one is rebuilt from
     * parts.
     */
    String CATE_LOGIN = "LOGIN";
    String CATE_LOGIN_GG = "LOGIN_GG";
    String CATE_LOGIN_FACE = "LOGIN_FB";
    String CATE_CONNECT_GG = "CONNECT_GG";
    String CATE_CONNECT_FB = "CONNECT_FB";
    String CATE_CHANGE_USERNAME = "CHANGE_USERNAME";
    String CATE_CHANGE_PHONENUMBER = "CHANGE_PHONENUMBER";
    String CATE_CMT = "CMT";
    String CATE_CHANGE_EMAIL = "CHANGE_EMAIL";
    String CATE_INAPP_ITUNES = "INAPP_ITUNES";
    String CATE_INAPP_GG = "INAPP_GG";
    String CATE_PAY_SMS = "PAY_SMS";
    String CATE_PAY_VXU = "PAY_VXU";
    String CATE_LOGIN_QUICK = "LOGIN_QUICK";
    String CATE_PAY_NOIDIA = "PAY_NOIDIA";
    String CATE_PAY_QUOCTE = "PAY_QUOCTE";
    String REGISTER_GAME = "REGISTER GAME";
    String CATE_PAYMENT_CARD = "PAYMENT_CARD";
    String CATE_MISS_PASSWORD = "MISS PASSWORD";
    String CATE_UPDATE_PHONE = "UPDATE_PHONE";
    String CATE_UPDATE_PASS = "UPDATE_PASS";

    String GA_CATE_PAYMENT = "THANH TOÁN SDK";
    String UPDATE_OR_CHANGE = "update or change email or phone";

    String REGISTER_NORMAL = "register normal";
    String REGISTER_BY_PHONE = "register by phone";
    String TRANS_ID = "transid";
    String FEE = "fee";
    String CODE = "code";
    String MESSAGE_UPDATE = "message";
    String MODE = "client";
    String NO_ORDER = "no order";

    /**
     * Fixed sandbox page addresses. The second carries its error value in the query string, so a
     * check comparing whole URLs must match that query exactly.
     */
    String URL_CANCEL_NGANLUONG = "http://api.sandbox.provider.example/bankgate/pages/nganluong/nganluong.cancel.asp";
    String URL_CANCEL_PAYMENT = "http://api.sandbox.provider.example/bankgate/message.aspx?error=-3";
    String URL_RESULT = "inapp:///?action=result_addpackage";

    String PACKAGE_NUMBER_VND = "package number vnd";
    String PACKAGE_NUMBER_VXU = "package number vxu";
    String GET_LIST_RECHARGE_VXU = "GET_LIST_RECHARGE_VXU";
    String PAYWAY = "phương thức thanh toán qua webview";
    String URL = "url payment";
    String URL_PAYMENT = "url method payment";
    String URL_ICON = "url icon another apps";

    String DEDUCT = "deduct";
    /**
     * HTML markup for a red asterisk, shown as such only where the text is parsed as HTML.
     * Concatenating literals keeps it a compile-time constant.
     */
    String FIELD_REQUIRE = "<font color=\"#FF0000\">" + "*" + "</font>";

    String PUT_SOCIAL = "social put";

    /**
     * Length bounds. For an inclusive check, lengths 5 through 50 pass: 4 fails and 50 passes.
     * MIN_LENG must stay below MAX_LENG or no length fits.
     */
    int MAX_LENG = 50;
    int MIN_LENG = 5;

    String GET_ACCOUNT_INFO = "get account information";
    String SAVE_ACCOUNT_INFORMATION = "save account information";
    String PACKAGE_MONEY_NAME = "package number name";
    String PACKAGE_MONEY_PAY_FOR = "package pay for";
    String PACKAGE_AMOUNT = "package amount";
    String HISTORY = "get history";
    String GET_BALANCE = "get balance";

    /**
     * Negative result codes, two for the refresh token and two for the access token. All four
     * differ, so one switch can tell them apart.
     */
    int REFRESHTOKEN_EXPIRED = -214;
    int REFRESHTOKEN_WRONG = -213;

    int ACCESSTOKEN_EXPIRED = -103;
    int ACCESSTOKEN_WRONG = -102;

    String CHANGE_PASS = "Action change_pass by Intent";
    String GET_TOKEN = "Action get token by Intent";
    String CHANGE_MOBILE = "CHANGE_MOBILE";
    String LOGIN = "Action login by Intent";
    String LOGOUT = "Action logout by Intent";
    String CHANGE_MAIL = "CHANGE_MAIL";
    String ACCOUNT = "Action account by Intent";
    String REGISTER = "Action register by Intent";
    String TYPE = "change pass";
    String UPDATE_MAIL_PHONE = "update mail or phone";
    String FORGOT = "forgot password";

    String SHOW_BUTTON_LOGIN = "show button login";

    String PASSING_CALLBACK = "put callback interface";
    String CHANGE_PHONE = "change phone";
    String CHANGE_USERNAME = "Change username";
    String CHANGE_EMAIL = "change email";

    /**
     * Type codes as the strings "1" and "2", with TYPE_REGISTER_PHONE as "3". They overlap
     * NOT_REMOVE ("1") in value, so they only mean something next to the key they are stored
     * under.
     */
    String TYPE_FOTGOT_PASS = "1";
    String TYPE_CONFIRM_ACCOUNT = "2";
    String GET_SERVICE = "get service";
    String CONFIRM_PHONE = "CONFIRM_PHONE";
    String CONFIRM_EMAIL = "CONFIRM_EMAIL";
    String DATE_TIME_FA = "date time";
    String MONEY_FA = "money";
    String USER_ID_FA = "User ID";
    String USER_NAME_FA = "User Name";
    String USER_NAME = "username momo";
    String SERVICE_NHAC = "nhac";
    String SAVE_ROLE_GAME = "save role game";
    String SAVE_CHECK_REVIEW = "SAVE_CHECK_REVIEW";

    String MERCHANT_CODE = "merchant code";
    String MERCHANT_NAME = "merchant name";
    String MERCHANT_NAME_LABEL = "merchant name label";
    String FAIL = "FAIL";
    String VERIFY = "verify";
    String ACTION_CONNECTION_ERROR = "CONNECTION_ERROR";
    String ACTION_ERROR = "ERROR";
    String ACTION_BANK = "Payment by bank";
    String CARD = "by card";
    String ACTION_WALLET = "inapp://?action=wallet_addpackage";
    String ACTION_WALLET_COIN = "Wallet add coin";
    String ACTION_WALLET_INAPP_COIN = "inapp://?action=wallet_addcoin";
    String ACTION_VXU = "inapp://?action=vxu_addpackage";
    String ACTION_VXU_INAPP_COIN = "inapp://?action=vxu_addcoin";
    String VXU_ADDCOIN = "vxu add coin";
    String ACTION_ATM = "inapp://?action=atm_addpackage";
    String ACTION_ATM_VXU = "action atm vxu";
    String ACTION_ATM_INAPP_COIN = "inapp://?action=atm_addcoin";
    String ACTION_VISA = "inapp://?action=visa_addpackage";
    String ACTION_VISA_INAPP_COIN = "inapp://?action=visa_addcoin";
    String ACTION_CARD = "inapp://?action=card_addpackage";
    String ACTION_CARD_INAPP_COIN = "inapp://?action=card_addcoin";
    String ACTION_GABA_ATM = "inapp://?action=atm_addgameoffline";
    String ACTION_GABA_CARD = "inapp://?action=card_addgameoffline";
    String ACTION_RECHARGE_ATM = "inapp://?action=atm_addvxu";
    String ACTION_RECHARGE_CARD = "inapp://?action=card_addvxu";
    String ACTION_RECHARGE_VISA = "inapp://?action=visa_addvxu";
    String ACTION_RECHARGE_WALLET = "inapp://?action=wallet_addvxu";
    String ACTION_RECHARGE_MOMO = "inapp://?action=momo_addvxu";
    String ACTION_GOOGLE_INAPP_PACKAGE = "inapp://?action=google_addpackage";
    String ACTION_BANKPLUS = "inapp://?action=bankplus_addpackage";
    String ACTION_GOOGLE_INAPP_COIN = "inapp://?action=google_addcoin";
    String BILLING_GOOGLE_LISTENER = "billing google listener";
    String CALL_BACK_GOOGLE_BILLING_LISTENER = "call back google billing listener";

    String ACTION_MOMO = "inapp://?action=momo_addpackage";
    String ACTION_MOMO_ADD_COIN = "inapp://?action=momo_addcoin";

    /**
     * Status strings such as SUCCESS, START, FAIL, ERROR and CONNECTION_ERROR are upper-case
     * literals matched exactly, so a lower-case variant does not compare equal.
     */
    String ACTION_SUCCESS = "SUCCESS";
    String ACTION_UPDATE_HEADER = "com.action.update.header.payment";
    String ACTION_CLOSE_SDK = "com.action.CLOSE_SDK";

    String BUNDLE_INTENT_ACTIVITY = "show Fragment Activity";

    String AMOUNT = "amount";
    String DEEP_LINK = "DEEP_LINK";

    String FLAG = "flag";
    String DATA_RESULT_CODE = "DATA_RESULT_CODE";
    String DATA_REQUEST_CODE = "DATA_REQUEST_CODE";
    String DATA_PRODUCT_ID = "DATA_PRODUCT_ID";
    String DATA_ORDERID = "DATA_ORDERID";
    String DATA_SIGNATURE_BILLING = "DATA_SIGNATURE_BILLING";
    String DATA_DATA_BILLING = "DATA_DATA_BILLING";
    /**
     * Storage keys. SAVE_DATA_TOKEN_REMEMBER is stored as "refresh token", so renaming the field
     * is harmless, but editing the text orphans saved data.
     */
    String SAVE_DATA_TOKEN_REMEMBER = "refresh token";
    String SAVE_DATA_ACCESS_TOKEN_REMEMBER = "access token";
    String SAVE_DATA_PASSWORD_REMEMBER = "password md5";
    String SAVE_DATA_ACCOUNT_REMEMBER = "account login device";
    String SAVE_DATA_TOKEN_SOCIAL = "token social";
    String SAVE_INFO_DEVICE_REMEMBER = "save info device remember";
    String TYPE_CONFIRM = "type confirm";

    String CONFIRM_CHANGE_MOBILE = "confirm change mobile";
    String CHANGE_CONFIRM_LISTEN = "change confirm listen";
    String CONFIRM_UPDATE_EMAIL_PHONE = "confirm update email or phone";

    String CONNECT_TYPE = "social type";
    String CONNECT_TYPE_FACE = "4";
    String CONNECT_TYPE_GOOGLE = "8";

    String CONFIRM_REGISTER_PHONE = "confirm register phone";

    String REGISTER_BY_MAIL_OR_PHONE = "register by email or phone";
    String REGISTER_BY_EMAIL = "confirm register by email";

    String RESEND_OTP = "resend otp email";
    String CONFIRM_ACCOUNT = "confirm account";

    String PASSING_CALLBACK_PAYMENT = "passing callback payment";
    String ACTION_START = "START";
    String URL_VISA = "URL thanh toán thẻ visa";

    String CONFIRM_OTP = "refresh access token for confirm otp";

    String PRODUCT_ID = "product id recharge package";
    String TRANSACTION_ID = "transaction id";
    String MAIL_PHONE = "send email or phone number";

    String LOGIN_FACEBOOK = "4";
    String LOGIN_GOOGLEPLUS = "8";

    String DATA_AFTER_FINISH_REQUEST_FORGOTPASS = "data after finish request forgot pass";

    String SOCIAL_NAME = "social name";
    String SOCIAL_ID = "social id";
    String SOCIAL_GENDER = "social gender";
    String SOCIAL_EMAIL = "social email";
    String INAPP_PRODUCT = "inapp product";
    String BILLING_ID = "billing_id";
    String TYPE_REGISTER_PHONE = "3";
    String UPDATE = "update email";
    String ID_ACCOUNT = "id";
    String NAME_ACCOUNT = "name";
    String ACTION_LOGIN_DIFFERENT_DEVICE = "com.action.LOGIN_DIFFERENT_DEVICE";
    String ACTION_ACCESSTOKEN_EXPIRED = "com.action.accesstoken.EXPIRED";
    String ACTION_ACCESSTOKEN_WRONG = "com.action.accesstoken.WRONG";
    String SAVE_DATA_CONFIRM_INAPP = "SAVE_DATA_CONFIRM_INAPP";
    String ACTION_SHOW_INFORMATION_FLOATING_BUTTON = "com.action.SHOW_WINFORMATION_USER";
    String SAVE_DATA_INAPP = "SAVE_DATA_INAPP";
    /**
     * REMOVE is "0" and NOT_REMOVE is "1", both strings; compare them with equals, not against
     * ints.
     */
    String REMOVE = "0";
    String NOT_REMOVE = "1";
    String ISREMOVE = "is remove?";
    String IS_CARD = "is comfirm card";
    String PAYCARD = "tra tien";
    String RECHARGECARD = "nap tien";

    int MY_PERMISSIONS_REQUEST_SYSTEM_ALERT_WINDOW = 123;

    String DATA_INTENT = "DATA_INTENT";

    String DATA_ACCOUNT_NAME = "DATA_ACCOUNT_NAME";

    String DATA_ACCOUNT_ID = "DATA_ACCOUNT_ID";

    String AUTO_LOGIN = "auto login";

    String AUTO_LOGIN_ANDROID = "AUTOLOGIN_ANDROID";

    String SAVE_LOGIN_TYPE = "save login type";
    /**
     * The two coordinates sit under separate keys, so each is stored and restored on its own.
     */
    String SAVE_FLOATING_X = "save floating x";
    String SAVE_FLOATING_Y = "save floating y";

}
