/*
 * Holds further app-wide values: column counts, keyboard and screen keys, Vietnamese labels with
 * their page addresses, request header values and image codes. Unlike the interface constants,
 * several fields here are static but not final. Any code can change them at run time, and every
 * reader then sees the new value.
 */
package vn.com.mimenix.clipvn.util;

public class ConstantBase {

    /**
     * Not final, so these counts can be reassigned at run time; 2 and 1 are only starting values.
     */
    public static int NUM_COL_BANK = 2;
    public static int NUM_COL_WALLET = 1;

    public static final String APP_IS_KILLED = "is_app_killed";

    public static final String ON_KEYBOARD_SHOW = "keyboard_show";
    public static final String ON_KEYBOARD_HEIGHT = "keyboard_height";
    public static final String ON_KEYBOARD_HIDE = "keyboard_hide";


    public static final String HOME_SCREEN = "Home_Screen";

    public static final String RULE = "Điều khoản";
    public static final String INTRO = "Giới thiệu";
    public static final String HELP = "Trợ giúp";

    /**
     * All four addresses currently hold the same value, but each is its own literal, so changing
     * one page's address means editing only that field.
     */
    public static final String URL_HELP = "http://www.provider.example";
    public static final String URL_INTRO = "http://www.provider.example";
    public static final String URL_RULE = "http://www.provider.example";

    public static final String URL_PAYMENT = "http://www.provider.example";

    /**
     * Never assigned in this class. They start as null until other code sets them, so reading one
     * first yields null.
     */
    public static String VALUE_HEADER_CONTENT_TYPE;
    public static String VALUE_HEADER_CLIENT_SECRET;
    public static String VALUE_HEADER_CLIENT_ID;
    public static String VALUE_HEADER_ACCEPT_LANGUAGE;

    public static int RESULT_LOAD_IMAGE = 200;
    public static int CAMERA = 100;


}
