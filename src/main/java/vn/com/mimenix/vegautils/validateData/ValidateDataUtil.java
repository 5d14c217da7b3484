/*
 * Static format checks that return false for null or empty input and otherwise trim the text and
 * match the whole string; validateForm runs VegaIdValidateData items in order and stops at the
 * first failure.
 */
package vn.com.mimenix.vegautils.validateData;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateDataUtil {

    public static boolean isStringEmpty(String str){
        return TextUtils.isEmpty(str);
    }

    /**
     * phai nhap dung dinh dang de validate
     * @param email
     * @return
     */
    public final static boolean isValidEmail(String email) {
        if(TextUtils.isEmpty(email)){
            return false;
        }

        email = email.trim();
        final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("^[a-zA-Z0-9._%-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$");

        Matcher matcher = EMAIL_ADDRESS_PATTERN.matcher(email);
        return matcher.matches();
    }

    /**
     * phai nhap dung dinh dang de validate. sdt phai co tu 9 den 14 chu số
     * @param phone
     * @return
     */
    public final static boolean isValidPhone(String phone) {
        if(TextUtils.isEmpty(phone)){
            return false;
        }

        phone = phone.trim();
        // An optional plus, up to two digits 1-9, then 9 to 12 digits: "0912345678" and
        // "+84912345678" both pass.
        final Pattern PHONE_PATTERN = Pattern.compile("^(\\+)?([1-9]{1,2})?([0-9]{9,12})$");

        Matcher matcher = PHONE_PATTERN.matcher(phone);
        return matcher.matches();
    }

    public static boolean validatePass(String pass){
        if(TextUtils.isEmpty(pass)){
            return false;
        }

        pass = pass.trim();
        // "abc12" passes; "ab c12" fails because of the inner space.
        final Pattern pattern = Pattern.compile("^[a-zA-Z0-9_-]{5,15}$");

        Matcher matcher = pattern.matcher(pass);
        return matcher.matches();
    }

    public static boolean validateForm(VegaIdValidateData ... validateEditexts){
        // Each failing item raises its own message, so stopping early gives at most one message;
        // an empty argument list gives true.
        for(int i=0; i < validateEditexts.length; i++){
            VegaIdValidateData edit = validateEditexts[i];
            if(!edit.isPassValidate()){
                return false;
            }
        }

        return true;
    }
}
