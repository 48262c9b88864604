/*
 * Collects the hashing, encoding and RC4 helpers used to sign and encrypt requests. A nonce from
 * generateNonce and the account's Base64 ssecurity go into calcSignedNonce, and genSignature
 * appends that result to the sorted parameter string before hashing. rc4 takes a raw key and data.
 * All Base64 passes through decode and base64 with NO_WRAP, so the results contain no line breaks.
 */
package com.quadalor.xiaomi;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

public final class MiCrypto {

  public static String generateNonce() {
    byte[] bytes = new byte[8];
    new SecureRandom().nextBytes(bytes);

    // Minutes since the epoch, cut to 32 bits by the cast; the 8 random bytes plus this 4-byte int
    // fill the 12-byte buffer exactly, so the result is a 16-character Base64 string.
    long minutes = System.currentTimeMillis() / 60000L;

    ByteBuffer buf = ByteBuffer.allocate(12);
    buf.put(bytes);
    buf.putInt((int) minutes);

    return base64(buf.array());
  }

  public static byte[] sha256(byte[]... datas) throws NoSuchAlgorithmException {
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    for (byte[] d : datas) md.update(d);
    return md.digest();
  }

  public static String calcSignedNonce(String ssecurityB64, String nonceB64) throws NoSuchAlgorithmException {
    // Decodes both inputs, hashes the ssecurity bytes and then the nonce bytes as one SHA-256
    // stream, and returns the 32-byte digest in Base64.
    return base64(sha256(decode(ssecurityB64), decode(nonceB64)));
  }

  public static String genSignature(String path, String method, String signedNonce, Map<String, String> params) {
    // 按 key 排序
    List<String> keys = new ArrayList<>(params.keySet());
    Collections.sort(keys);

    StringBuilder exps = new StringBuilder();
    // Builds METHOD&path&k1=v1&k2=v2&signedNonce with keys sorted; for example, get, /a, {b=2,
    // a=1} and nonce N give GET&/a&a=1&b=2&N.
    exps.append(method.toUpperCase()).append('&').append(path).append('&');

    for (String key : keys) {
      String value = params.get(key);
      exps.append(key).append('=').append(value).append('&');
    }

    // 删除最后一个 '&'
    exps.setLength(exps.length() - 1);
    exps.append('&').append(signedNonce);

    try {
      return base64(sha1(exps.toString().getBytes(StandardCharsets.UTF_8)));
    } catch (Exception e) {
      // Any failure while hashing gives an empty string instead of an exception.
      return "";
    }
  }

  // 辅助方法：解码 Base64
  public static byte[] decode(String base64) {
    return Base64.decode(base64, Base64.NO_WRAP);
  }

  // 辅助方法：编码为 Base64
  public static String base64(byte[] data) {
    return Base64.encodeToString(data, Base64.NO_WRAP);
  }

  public static String md5Hex(String input) {
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      byte[] digest = md.digest(input.getBytes(StandardCharsets.UTF_8));
      StringBuilder hexString = new StringBuilder();
      for (byte b : digest) {
        // Masking to 0..255 avoids sign extension; each byte becomes two uppercase hex digits, so
        // the 16-byte digest gives 32 characters.
        String hex = String.format("%02X", b & 0xFF);  // 转换为两位大写十六进制
        hexString.append(hex);
      }
      return hexString.toString();
    } catch (Exception e) {
      return "";
    }
  }

  public static byte[] rc4(byte[] key, byte[] data) {
    RC4Engine rc4 = new RC4Engine();
    // 初始化密钥
    rc4.init(true, new KeyParameter(key));
    // 丢弃密钥流的前 1024 字节
    byte[] skipped = new byte[1024];
    // Throws away the first 1024 keystream bytes, so the other side must skip the same 1024 bytes
    // for its output to match.
    rc4.processBytes(skipped, 0, 1024, skipped, 0);
    byte[] output = new byte[data.length];
    // RC4 encrypts and decrypts with the same operation, and the output is the same length as
    // data.
    rc4.processBytes(data, 0, data.length, output, 0);  // 直接写入 output
    return output;
  }

  public static byte[] sha1(byte[] bytes) throws NoSuchAlgorithmException {
    MessageDigest md = MessageDigest.getInstance("SHA-1");
    return md.digest(bytes);
  }

  /**
   * Six lowercase letters drawn from a SecureRandom, giving 26^6 possible IDs.
   */
  public static String randomDeviceId() {
    Random random = new SecureRandom();
    StringBuilder deviceId = new StringBuilder();

    for (int i = 0; i < 6; i++) {
      // 生成 a-z 的随机小写字母
      char lowerAlpha = (char) (random.nextInt(26) + 'a');
      deviceId.append(lowerAlpha);
    }

    return deviceId.toString();
  }
}
