package com.nv.faceverify.nv_faceverify;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 身份证号码校验（18位居民身份证，GB 11643-1999）
 * validate_effective 校验通过时原样返回号码，否则返回错误说明
 */
public class IdentifyCardValidate {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";
    private static final String PROVINCE_CODES =
            "11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,91";

    public static String validate_effective(String idCard) {
        if (idCard == null || idCard.length() != 18) {
            return "身份证号码长度应该为18位";
        }
        if (!idCard.substring(0, 17).matches("\\d{17}") || !idCard.substring(17).matches("[0-9X]")) {
            return "身份证号码前17位应为数字，最后一位应为数字或X";
        }
        if (!("," + PROVINCE_CODES + ",").contains("," + idCard.substring(0, 2) + ",")) {
            return "身份证地区编码错误";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            Date birthday = format.parse(idCard.substring(6, 14));
            if (birthday.after(new Date()) || birthday.before(format.parse("19000101"))) {
                return "身份证生日不在有效范围";
            }
        } catch (ParseException e) {
            return "身份证生日无效";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECK_CODES.charAt(sum % 11) != idCard.charAt(17)) {
            return "身份证无效，不是合法的身份证号码";
        }
        return idCard;
    }
}
