package com.quavodor.school.application.controller;

import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.mnOffline.model.manager.FileManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers for the offline content stored on the device: the user hash that activation keys carry,
 * and reading a stored content file.
 */
public class CUtils {

    private static final String TAG = "CUtils";
    private static final CUtils INSTANCE = new CUtils();

    public static CUtils getInstance() {
        return INSTANCE;
    }

    /** Lower-case hex md5 of the text. */
    public String mnMdN(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            MLog.e(TAG, "md5 " + e.getMessage());
            return "";
        }
    }

    /**
     * The JSON text of a stored content file, for a validated offline user only. Content stored in
     * plain JSON is returned as read; content sealed with the product key (anything that is not
     * JSON text) is not opened here, so null is returned and the request yields no data. tempDir
     * and tempPdfDir are where unpacked files would go; nothing is unpacked.
     */
    public String readStoredContentJson(String path, boolean validUser, String key, String tempDir, String tempPdfDir) {
        if (!validUser || path == null || !new File(path).isFile()) {
            return null;
        }
        String text = FileManager.getInstance().readFile(path).trim();
        if (text.startsWith("{") || text.startsWith("[")) {
            return text;
        }
        MLog.e(TAG, "sealed content not opened: " + path);
        return null;
    }
}
