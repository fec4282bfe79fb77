/*
 * Computes hex digests of UTF-8 strings: md5 and sha pass a name to encrypt, which builds a
 * MessageDigest and hex turns its bytes into lowercase text.
 */
package com.taldalia.tool.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5/SHA 摘要工具类
 *
 */
public class EncryptUtils {

    private static String aes(String value) {
        return value;
    }


    /**
     * @param content   需要计算摘要的字符串(使用UTF-8编码方式)
     * @param algorithm 摘要算法, 为空时使用MD5
     * @return 十六进制摘要字符串, 内容为空或出错时为null
     */
    private static String encrypt(String content, String algorithm) {
        String result = null;
        // Blank content returns null without hashing, so callers get null rather than a digest.
        if (content == null || content.trim().length() == 0) {
            return result;
        }
        if (algorithm == null || algorithm.trim().length() == 0) {
            algorithm = "MD5";
        }
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.reset();
            md.update(content.getBytes(StandardCharsets.UTF_8));
            byte[] bytes = md.digest();
            result = hex(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Setting bit 0x100 always gives three hex digits, and substring(1, 3) keeps two,
            // zero-padded. For example, byte 0x0A becomes "10a", then "0a".
            sb.append(Integer.toHexString((bytes[i] & 0xFF) | 0x100).substring(1, 3));

        }
        return sb.toString();
    }


    /**
     * MD5摘要
     *
     * @param content 明文
     * @return 十六进制摘要
     */
    public static String md5(String content) {
        return encrypt(content, "md5");
    }

    /**
     * SHA摘要
     *
     * @param content 明文
     * @return 十六进制摘要
     */
    public static String sha(String content) {
        return encrypt(content, "sha");
    }


}
