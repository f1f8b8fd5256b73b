/*
 * Computes MD5 digests of a file or an input stream and returns them as lowercase hex strings. The
 * static block creates one digest instance for each entry point, and every call shares it. Each
 * call feeds the digest in 1024-byte chunks. digest() returns the hash and resets the instance; on
 * a read error the instance is reset explicitly and null is returned.
 */
package com.lantavel.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    protected static char[] HEX_DIGITS = { '0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    protected static MessageDigest streamDigest;

    protected static MessageDigest fileDigest;

    static {
        try {
            streamDigest = MessageDigest.getInstance("MD5");
            fileDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the message is printed and both digest fields stay null.
            System.err.println(Md5Utils.class.getName()
                    + "failure");
            e.printStackTrace();
        }
    }

    /**
     * 得到指定文件的md5的值
     */
    public static String getFileMd5(File file) {
        InputStream ins = null;
        try {
            ins = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int num;
            // A read fills up to 1024 bytes, and only the first num bytes go into the digest.
            while ((num = ins.read(buffer)) > 0) {
                fileDigest.update(buffer, 0, num);
            }
            ins.close();
        } catch (Exception e) {
            // An open or read failure, including a missing file, yields null instead of a hash;
            // a file opened before the failure is closed.
            fileDigest.reset();
            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception ignored) {
                }
            }
            return null;
        }
        return toHex(fileDigest.digest());
    }

    /**
     * 得到输入流的md5的值
     */
    public static String getStreamMd5(InputStream ins) {
        if (null == ins) {
            return null;
        }
        int size = 1024;
        byte[] buffer = new byte[size];
        int num;
        try {
            while ((num = ins.read(buffer, 0, size)) != -1) {
                streamDigest.update(buffer, 0, num);
            }
            ins.close();
        } catch (Exception e) {
            streamDigest.reset();
            return null;
        }
        return toHex(streamDigest.digest());
    }

    private static String toHex(byte[] bytes) {
        return toHexRange(bytes, 0, bytes.length);
    }

    private static String toHexRange(byte[] bytes, int start, int len) {
        // The capacity is two characters per byte, so a 16-byte MD5 digest yields 32 characters.
        StringBuffer sb = new StringBuffer(len * 2);

        final int end = start + len;
        for (int i = start; i < end; i++) {
            appendHexByte(bytes[i], sb);
        }

        return sb.toString();
    }

    private static void appendHexByte(byte b, StringBuffer sb) {
        // The byte is widened to int before masking, so -1 gives 0xf0 >> 4 = 15 and 0x0f = 15,
        // producing "ff". 0x0A gives "0a", so every byte yields exactly two characters.
        char msb = HEX_DIGITS[(b & 0xf0) >> 4];
        char lsb = HEX_DIGITS[b & 0x0f];
        sb.append(msb);
        sb.append(lsb);
    }
}
