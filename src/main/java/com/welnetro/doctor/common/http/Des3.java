/*
 * Encrypts and decrypts protocol text with triple DES in CBC mode. encode turns UTF-8 text into
 * ciphertext and then into a single-line Base64 string, and decode reverses both steps. Both go
 * through cipher(), which builds a new Cipher from the fixed key and IV on every call, so no
 * Cipher object is shared between calls or threads.
 */
package com.welnetro.doctor.common.http;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 接口报文的3DES加解密（DESede/CBC/PKCS5Padding，结果为Base64文本）。
 * 客户端与服务端（含 stubs/standin 的替身服务）共用此类，密钥与向量是本协议自己的。
 * Base64 用 java.util.Base64，所以同一个类在 JVM 上也能用。
 */
public class Des3 {

    /** 24字节密钥 */
    private static final String SECRET_KEY = "WelnetroDoctorStandInKey";
    /** 8字节向量 */
    private static final String IV = "zlyy2024";
    private static final String ALGORITHM = "DESede/CBC/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 加密：明文（UTF-8）→ 3DES → Base64（无换行）
     */
    public static String encode(String plainText) throws Exception {
        // Null passes through as null in both directions instead of throwing.
        if (plainText == null) {
            return null;
        }
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(UTF_8));
        return java.util.Base64.getEncoder().encodeToString(encrypted);
    }

    /**
     * 解密：Base64（可带换行、空白）→ 3DES → 明文（UTF-8）
     */
    public static String decode(String encryptText) throws Exception {
        if (encryptText == null) {
            return null;
        }
        // The MIME decoder ignores line breaks and any other characters outside the Base64
        // alphabet, so wrapped text still decodes. The trim drops outer whitespace.
        byte[] data = java.util.Base64.getMimeDecoder().decode(encryptText.trim());
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), UTF_8);
    }

    /**
     * A bad key, a padding mismatch on decrypt or an unavailable algorithm surfaces as the checked
     * Exception declared by encode and decode.
     */
    private static Cipher cipher(int mode) throws Exception {
        DESedeKeySpec spec = new DESedeKeySpec(SECRET_KEY.getBytes(UTF_8));
        SecretKey key = SecretKeyFactory.getInstance("desede").generateSecret(spec);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(mode, key, new IvParameterSpec(IV.getBytes(UTF_8)));
        return cipher;
    }
}
