/*
 * Stand-in for the native core "anDeliveryCore" (the maker's native library, which cannot be had):
 * a Robolectric shadow of com.elvavia.adeliverycore.JNICore, registered in robolectric.properties,
 * answering only the native members the project calls. Documents are the stand-in ".dly"
 * container of shared/DESIGN.md: a ZIP holding document.pdf and info.json.
 */
package com.elvavia.adeliverycore;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNICore.class)
public class ShadowJNICore {

    @Implementation
    protected Object getGlobalContext() {
        return RuntimeEnvironment.getApplication();
    }

    /** A signature derived from the device id alone: Base64 of its SHA-256. */
    @Implementation
    protected byte[] generateDeviceSignature(String deviceId) {
        if (deviceId == null) return null;
        return base64(digest("SHA-256", deviceId.getBytes(StandardCharsets.UTF_8)));
    }

    /** "jdly" encoding of the stand-in: Base64 of the UTF-8 text, decoded by the kiosk stand-in. */
    @Implementation
    protected byte[] encryptJdly(String content) {
        return base64(content.getBytes(StandardCharsets.UTF_8));
    }

    /** The file's MD5 as the server sends it in content-md5 (RFC 1864: Base64). */
    @Implementation
    protected byte[] fileMd5(String path) {
        try {
            return base64(digest("MD5", Files.readAllBytes(new File(path).toPath())));
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    protected byte[] bytesMd5(byte[] toMd5) {
        return base64(digest("MD5", toMd5));
    }

    // --- download members (document downloads) ---

    // --- archive members (reader core) ---

    static byte[] base64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP).getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
