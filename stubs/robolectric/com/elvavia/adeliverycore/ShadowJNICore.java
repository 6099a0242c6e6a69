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

    /** The archive's info.json "scrambling" (major*100+minor); 0 when the archive can't be read. */
    @Implementation
    protected int getScramblingVersion(String filePath) {
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(filePath)) {
            java.util.zip.ZipEntry info = zip.getEntry("info.json");
            return info == null ? 0 : new org.json.JSONObject(
                    new String(zip.getInputStream(info).readAllBytes(), StandardCharsets.UTF_8)).optInt("scrambling");
        } catch (IOException | org.json.JSONException e) {
            return 0;
        }
    }

    /**
     * A DRM block is the licence text, one machine id a line. When it names one of the given
     * machine ids it is stored in the archive as drm.bin (the archive is rebuilt in tmppath, then
     * moved over the original); otherwise nothing changes and the answer is false.
     */
    @Implementation
    protected boolean applyDRMblock(String filepath, byte[] drmblock, int drmblocklen, String[] machineIds, String tmppath) {
        java.util.List<String> named = java.util.Arrays.asList(new String(drmblock, 0, drmblocklen, StandardCharsets.UTF_8).split("\\r?\\n"));
        boolean licensed = false;
        for (String id : machineIds) licensed |= id != null && named.contains(id);
        if (!licensed) return false;
        try {
            File rebuilt = File.createTempFile("dly", ".tmp", new File(tmppath));
            try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(filepath);
                 java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(Files.newOutputStream(rebuilt.toPath()))) {
                for (java.util.zip.ZipEntry entry : java.util.Collections.list(zip.entries())) {
                    if (entry.getName().equals("drm.bin")) continue;
                    out.putNextEntry(new java.util.zip.ZipEntry(entry.getName()));
                    out.write(zip.getInputStream(entry).readAllBytes());
                }
                out.putNextEntry(new java.util.zip.ZipEntry("drm.bin"));
                out.write(drmblock, 0, drmblocklen);
            }
            Files.move(rebuilt.toPath(), new File(filepath).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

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
