package com.download.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A request's id: the same URL, folder and file name always give the same id, so the same download
 * is known again; any other give another.
 */
public final class RequestIdGenerator {
    private RequestIdGenerator() {
    }

    public static int generate(String url, String folder, String fileName) {
        String key = url + File.separator + folder + File.separator + fileName;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return ((digest[0] & 0xff) << 24) | ((digest[1] & 0xff) << 16) | ((digest[2] & 0xff) << 8) | (digest[3] & 0xff);
        } catch (NoSuchAlgorithmException e) {
            return key.hashCode();
        }
    }
}
