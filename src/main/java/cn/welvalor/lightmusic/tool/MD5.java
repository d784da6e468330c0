/*
 * Computes MD5 digests as hex strings: of a string's UTF-8 bytes in lowercase, or of a file's
 * contents in uppercase, so the two forms of one digest differ in letter case.
 */
package cn.welvalor.lightmusic.tool;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5 {

    /**
     * @param content 明文
     * @return 密文
     */
    public static String stringMD5(String content) throws Exception {
        MessageDigest md5;
        StringBuilder buf = new StringBuilder();
        md5 = MessageDigest.getInstance("MD5");
        md5.update(content.getBytes(StandardCharsets.UTF_8));
        byte[] tmp = md5.digest();
        for (byte b : tmp) {
            buf.append(Integer.toHexString((0x000000FF & b) | 0x100)
                    .substring(1, 3));
        }
        return buf.toString().toLowerCase();
    }

    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B',
            'C', 'D', 'E', 'F'
    };

    /**
     * Two uppercase digits per byte, high nibble first, so 0xA5 gives "A5".
     */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte value : b) {
            sb.append(HEX_DIGITS[(value & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[value & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Feeds the file to the digest in 1024-byte chunks; returns null, after printing a message, if
     * the file cannot be opened or read.
     */
    public static String fileMD5(String inputFile) {
        int bufferSize = 1024;
        try (InputStream inputStream = new FileInputStream(inputFile)) {
            // 创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[bufferSize];
            int read;
            while ((read = inputStream.read(buffer)) > 0) {
                md5.update(buffer, 0, read);
            }
            byte[] bytes = md5.digest();
            return toHexString(bytes);
        } catch (Exception e) {
            System.out.println("MD5校检错误");
        }
        return null;
    }

}
