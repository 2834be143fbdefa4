/*
 * Hashing and encoding helpers: SHA-1 and MD5 digests as hex text, an MD5 check of a file against
 * an expected value, and a hand-written Base64 encoder and decoder behind wrappers that check for
 * null and empty input. Hex case depends on the path: sha1 and getStringMd5 give lowercase, while
 * getStreamMd5 and getFileMd5 give uppercase. checkFileMd5 compares ignoring case, so an expected
 * value in either case works. Digest failures are logged and returned as empty strings or null,
 * while a character outside the Base64 alphabet makes decoding throw a RuntimeException.
 */
package com.gallezo.youguo.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    private static final String TAG = "YGSecUtils";

    /**
     * Indexed by a 4-bit value 0..15 to get its lowercase hex digit.
     */
    private static final String HEX_CHARS = "0123456789abcdef";

    public static String sha1(String input) {
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-1");
            // Hashes the bytes of the platform default charset, unlike getStringMd5, which always
            // uses UTF-8.
            instance.update(input.getBytes());
            return bytesToHexLower(instance.digest());
        } catch (NoSuchAlgorithmException e) {
            LogController.errorWithTag(TAG, "SHA1 failed," + input + ", " + e.toString());
        }
        return "";
    }

    /**
     * Two characters per byte, high nibble first; masking with 0xFF maps negative bytes to 0..255,
     * e.g. (byte) -1 becomes 255 and then "ff".
     */
    private static String bytesToHexLower(byte[] buffer) {
        StringBuilder sb = new StringBuilder(buffer.length * 2);
        for (int i = 0; i < buffer.length; i++) {
            int bt = buffer[i] & 0xFF;
            sb.append(HEX_CHARS.charAt(bt >>> 4));
            sb.append(HEX_CHARS.charAt(bt & 0x0f));
        }
        return sb.toString();
    }

    /**
     * Uppercase counterpart of bytesToHexLower, e.g. {0x0A, (byte) -1} gives "0AFF".
     */
    public static String bytesToHexUpper(byte[] bytes) {
        final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        StringBuilder sb = new StringBuilder(bytes.length * 2);

        for (int j = 0; j < bytes.length; j++) {
            sb.append(hexDigits[(bytes[j] & 0xf0) >>> 4]);
            sb.append(hexDigits[bytes[j] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * 验证文件MD5值
     *
     * @param file    要验证的文件
     * @param fileMD5 期望的MD5值
     * @return 是否一致
     */
    public static boolean checkFileMd5(File file, String fileMD5) {
        // A missing file, a directory or a read failure gives null here, and the check returns
        // false.
        String tempFileMD5 = getFileMd5(file);
        if (TextUtils.isEmpty(tempFileMD5)) {
            LogController.warnWithTag(TAG, "checkFileMD5 failed, get file md5 is null");
            return false;
        }

        if (TextUtils.isEmpty(fileMD5)) {
            LogController.warnWithTag(TAG, "checkFileMD5 failed, input  md5 is null");
            return false;
        }

        // Both values are left-padded with zeros to 32 characters, so an expected value given
        // without its leading zeros still matches, e.g. "abc" becomes 29 zeros then "abc"; values
        // already 32 or longer are left as they are.
        int length = 32; //摘要可能不足32位，需要补齐后进行比较
        if (tempFileMD5.length() < length) {
            length -= tempFileMD5.length();
            for (int i = 0; i < length; ++i) {
                tempFileMD5 = "0" + tempFileMD5;
            }
        }

        length = 32; //标准值也不一定等于32
        if (fileMD5.length() < length) {
            length -= fileMD5.length();
            for (int i = 0; i < length; i++) {
                fileMD5 = "0" + fileMD5;
            }
        }

        // Case is ignored because getFileMd5 yields uppercase hex.
        if (tempFileMD5.equalsIgnoreCase(fileMD5)) {
            return true;
        }

        return false;
    }

    /**
     * 文件 : MD5值
     *
     * @param file 文件
     * @return MD5值，失败返回null
     */
    public static String getFileMd5(File file) {
        String result = null;
        try {
            if (file.exists() && file.isFile()) {
                // The stream is closed inside getStreamMd5, not here.
                result = getStreamMd5(new FileInputStream(file));
            }
        } catch (FileNotFoundException e) {
            LogController.warnWithTag(TAG, "getFileMD5()," + e.toString());
        }
        return result;
    }

    /**
     * Reads the stream to its end in 1 KB chunks and closes it in finally; returns 32 uppercase
     * hex characters, or null if reading or digest setup fails.
     */
    public static String getStreamMd5(InputStream inputStream) {
        MessageDigest digest;
        String hashString = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            while ((len = inputStream.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] bytes = digest.digest();
            hashString = bytesToHexUpper(bytes);
        } catch (Exception e) {
            LogController.warnWithTag(TAG, "getFileMD5()," + e.toString());
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                LogController.warnWithTag(TAG, "getFileMD5()," + e.toString());
            }
        }
        return hashString;
    }

    /**
     * 字符串 : MD5值
     *
     * @param str 字符串
     * @return MD5值，失败返回空字符串
     */
    public static String getStringMd5(String str) {
        byte[] hash = null;
        try {
            // The digest is taken over the UTF-8 bytes of the string.
            hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            LogController.warnWithTag(TAG, "getStringMD5()," + e.toString());
        } catch (UnsupportedEncodingException e) {
            LogController.warnWithTag(TAG, "getStringMD5()," + e.toString());
        }

        if (hash == null) {
            LogController.warnWithTag(TAG, "getStringMD5() faild,hash is null!");
            return "";
        }

        StringBuilder ret = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            int i = b & 0xFF;
            // Integer.toHexString drops leading zeros, so bytes below 0x10 get an explicit '0',
            // e.g. 0x05 becomes "05", not "5"; the result is always 32 lowercase characters.
            if (i < 0x10)
                ret.append('0');
            ret.append(Integer.toHexString(i));
        }
        return ret.toString();
    }

    /*-----------------------------------------------------
                     Base64编解码算法
    *-----------------------------------------------------*/
    //==========对外接口==========
    public static byte[] base64Decode(String input) {
        LogController.logInfoWithTag(TAG, "b64DecodeToString() input = " + input);
        // Null or empty input gives null, not an empty array.
        if (input == null || input.length() < 1) {
            LogController.warnWithTag(TAG, "b64DecodeToString() failed, input is null.");
            return null;
        }

        return base64DecodeBytes(input);
    }

    public static String base64Encode(byte[] input) {
        // Null or empty input gives an empty string.
        if (input == null || input.length < 1) {
            LogController.warnWithTag(TAG, "b64EncodeToString() failed, input is null.");
            return "";
        }
        return base64EncodeString(input);
    }

    //=========base64算法====================
    /**
     * Table that converts between Base64 characters and values
     * in the range 0..63.
     *
     */
    @Deprecated
    private static final char[] BASE64_ALPHABET = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").toCharArray();

    @Deprecated
    private static int base64CharValue(char c) {
        if (c >= 'A' && c <= 'Z') {
            return (c - 'A');
        } else if (c >= 'a' && c <= 'z') {
            return (c - 'a') + 26;
        } else if (c >= '0' && c <= '9') {
            return (c - '0') + 52;
        } else if (c == '+') {
            return 62;
        } else if (c == '/') {
            return 63;
        } else if (c == '=') {
            return 0;
        }
        LogController.errorWithTag(TAG, "decode(), c = " + c);
        throw new RuntimeException("unexpected code: " + c);
    }

    @Deprecated
    private static void base64DecodeToStream(String data, OutputStream out) throws IOException {
        int len = data.length();

        int i = 0;
        while (true) {
            while (i < len && (int) data.charAt(i) <= ' ') ++i;
            if (i == len) break;

            // Always consumes four characters; if fewer remain, charAt throws
            // StringIndexOutOfBoundsException.
            int triplet = (base64CharValue(data.charAt(i++)) << 18) + (base64CharValue(data.charAt(i++)) << 12) + (base64CharValue(data.charAt(i++)) << 6) + base64CharValue(data.charAt(i++));

            out.write((triplet >> 16) & 0xff);
            // A "==" ending yields one byte and a single '=' yields two, e.g. "QQ==" gives
            // 0x410000 and only the byte 0x41 is written.
            if (data.charAt(i - 2) == '=') break;

            out.write((triplet >> 8) & 0xff);
            if (data.charAt(i - 1) == '=') break;

            out.write(triplet & 0xff);
        }
    }

    @Deprecated
    private static byte[] base64DecodeBytes(String data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            base64DecodeToStream(data, out);
        } catch (IOException e) {
            throw new RuntimeException();
        }
        byte[] result = out.toByteArray();
        try {
            out.close();
        } catch (IOException e) {
            System.err.println("Error while decoding BASE64: " + e.toString());
        }
        return result;
    }

    @Deprecated
    private static String base64EncodeString(byte[] data) {
        int slen = data.length;
        StringBuffer ret = new StringBuffer(data.length * 3 / 2);
        int a;
        char a0, a1, a2, a3;

        int i = 0;
        int j = 0;
        // Each full 3-byte group is packed into 24 bits and split into four 6-bit alphabet
        // indexes, e.g. 'M','a','n' (0x4D616E) gives "TWFu".
        while (i <= slen - 3) {
            a = ((int) data[i] & 0xFF) << 16 | ((int) data[i + 1] & 0xFF) << 8 | ((int) data[i + 2] & 0xFF);

            a0 = BASE64_ALPHABET[(a >> 18) & 0x3F];
            a1 = BASE64_ALPHABET[(a >> 12) & 0x3f];
            a2 = BASE64_ALPHABET[(a >> 6) & 0x3f];
            a3 = BASE64_ALPHABET[a & 0x3f];
            ret.append(a0);
            ret.append(a1);
            ret.append(a2);
            ret.append(a3);
            i += 3;

            // 每输出15组后插入一个空格
            ++j;
            // A space follows every 15 groups (60 characters), so 45 input bytes already end with
            // a trailing space; base64DecodeToStream skips it.
            if (j >= 15) {
                j = 0;
                ret.append(" ");
            }
        }

        // Two leftover bytes give three characters plus "=", and one leftover byte gives two
        // characters plus "==", e.g. "A" encodes to "QQ==".
        if (i == slen - 2) {
            a = ((int) data[i] & 0xFF) << 16 | ((int) data[i + 1] & 0xFF) << 8;
            a1 = BASE64_ALPHABET[(a >> 18) & 0x3F];
            a2 = BASE64_ALPHABET[(a >> 12) & 0x3f];
            a3 = BASE64_ALPHABET[(a >> 6) & 0x3f];
            ret.append(a1);
            ret.append(a2);
            ret.append(a3);
            ret.append("=");
        } else if (i == slen - 1) {
            a = ((int) data[i] & 0xFF) << 16;
            a1 = BASE64_ALPHABET[(a >> 18) & 0x3F];
            a2 = BASE64_ALPHABET[(a >> 12) & 0x3f];
            ret.append(a1);
            ret.append(a2);
            ret.append("==");
        }

        return ret.toString();
    }
}
