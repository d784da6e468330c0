/*
 * Hashes a string with SHA-1 and returns the 20-byte digest as 40 lowercase hex characters.
 */
package cn.welvalor.lightmusic.tool;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {

    /**
     * getBytes() without a charset uses the platform default, whereas MD5.stringMD5 always encodes
     * UTF-8.
     */
    public static String stringSHA1(String content){
        byte[] tmp = null;
        try {
            // SHA1加密开始
            // 创建加密对象 并傳入加密類型
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // 傳入要加密的字串
            digest.update(content.getBytes());
            // 得到 byte 類型结果
            tmp = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // 將 byte 轉為 String
        return byteToHex(tmp);
    }

    // 方法 byteToHex
    private static String byteToHex(byte[] bytes) {
        String strDigest = "";
        for (byte b : bytes) {
            // b & 0xFF turns a negative byte into 0..255, so -1 gives "ff" rather than "ffffffff";
            // a single digit such as 0x05 gets a leading zero below to keep two characters per
            // byte.
            String hexString = Integer.toHexString(b & 0xFF);
            if (hexString.length() == 1) {
                // 1得到一位的進行补0操作
                strDigest += "0" + hexString;
            } else {
                strDigest += hexString;
            }
        }
        return strDigest;
    }
}
