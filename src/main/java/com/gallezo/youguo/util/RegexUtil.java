/*
 * Validates strings against named regular expressions. validate chooses a branch by comparing the
 * pattern text with the constants. Email and phone go through their own checks with extra rules,
 * and all other patterns go through matchPattern, which requires a whole-string match. Empty or
 * null content yields false, and so does a pattern that fails to compile.
 */
package com.gallezo.youguo.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {
    /**
     * 常用模式
     */
    public static final
    String EMAIL_PATTERN = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";//邮箱
    /**
     * Eleven digits starting with 1, e.g. 13800000000; spaces and dashes are not allowed.
     */
    public static final String MOBILE_PATTERN = "^((1[0-9]))\\d{9}$";//正则表达式：手机号
    /**
     * 8 to 16 letters, digits or underscores, rejecting all-digit and all-letter strings, e.g.
     * "abcd1234" passes, "abcdefgh" fails, and "________" passes.
     */
    public static final String PASSWORD_PATTERN = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z_]{8,16}$";//正则表达式：密码
    /**
     * Would match an empty string, but matchPattern rejects empty content before matching.
     */
    public static final String NUMBER_PATTERN = "[0-9]*";// 正则表达式：数字
    public static final String CHINESE_PATTERN = "[\u4e00-\u9fa5]+";//中文
    public static final String CHINESE_WORD_PATTERN = "^(?:[\\u4e00-\\u9fa5]*\\w*\\s*)+$";//中文、字符、空格
    public static final String ALPHANUMERIC_PATTERN = "^[0-9a-zA-Z]*$";//字母数字
    public static final String LINE_BREAK_PATTERN = "(^(\\r|\\n)*)|((\\r|\\n)*$)"; //句首和句尾的回车、换行
    public static final String CHINESE_ALNUM_UNDERSCORE_PATTERN = "^[\\u4e00-\\u9fa5_a-zA-Z0-9]+$";//正则表达式：中文、字母、数字，下划线

    /**
     * @param pattern 正则表达式
     * @param str     要验证的内容
     * @return 是否匹配
     */
    private static boolean matchPattern(String pattern, String str) {

        if (TextUtils.isEmpty(pattern)||TextUtils.isEmpty(str)) {
            LogController.logInfo("正则表达式错误");
            return false;
        }

        try {
            // Compiled on every call; a malformed pattern throws PatternSyntaxException, which is
            // caught below and reported as no match.
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(str);
            return m.matches();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 验证正则
     *
     * @param pattern 通用规则
     * @param content 目标
     * @return 是否匹配
     */
    public static boolean validate(String pattern, String content) {
        // Cases compare string content, so a constant or an equal literal picks the same branch
        // and any other pattern falls to default; a null pattern throws NullPointerException.
        switch (pattern) {
            case EMAIL_PATTERN:
                return isEmail(content);
            case MOBILE_PATTERN:
                return isPhone(content);
            case PASSWORD_PATTERN:
                return matchPattern(PASSWORD_PATTERN, content);
            case NUMBER_PATTERN:
                return matchPattern(NUMBER_PATTERN, content);
            case CHINESE_PATTERN:
                return matchPattern(CHINESE_PATTERN, content);
            case CHINESE_WORD_PATTERN:
                return matchPattern(CHINESE_WORD_PATTERN, content);
            case ALPHANUMERIC_PATTERN:
                return matchPattern(ALPHANUMERIC_PATTERN, content);
            case CHINESE_ALNUM_UNDERSCORE_PATTERN:
                return matchPattern(CHINESE_ALNUM_UNDERSCORE_PATTERN, content);
            default:
                return matchPattern(pattern, content);
        }
    }

    /**
     * @param str 要验证的邮箱
     * @return 是否为邮箱
     */
    private static boolean isEmail(String str) {

        if (TextUtils.isEmpty(str)) {
            LogController.logInfo("正则表达式错误");
            return false;
        }

        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        // True on a regex match or, failing that, for any string that contains the fixed domain
        // text checked here anywhere, even one the regex rejects.
        return pattern.matcher(str).matches()
                || str.contains("@corp.example");
    }

    /**
     * 手机号验证
     *
     * @param mobilePhone 手机号
     * @return 验证通过返回true
     */
    private static boolean isPhone(String mobilePhone) {
        if (TextUtils.isEmpty(mobilePhone)) {
            LogController.logInfo("正则表达式错误");
            return false;
        }
        //对+86做特殊处理
        if (mobilePhone.startsWith("+86")) {
            mobilePhone = mobilePhone.substring(3);
        }
        Pattern pattern = Pattern.compile(MOBILE_PATTERN);
        Matcher matcher = pattern.matcher(mobilePhone);
        return matcher.matches();
    }

}
