/*
 * Stand-in for the native core "anDeliveryCore" (the maker's native library, which cannot be had):
 * a Robolectric shadow of com.elvavia.adeliverycore.JNICore, registered in robolectric.properties,
 * answering only the native members the project calls. Documents are a stand-in ".dly"
 * container: a ZIP holding document.pdf and info.json.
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
        Archive archive = new Archive();
        readArchive(new File(filePath), archive);
        return archive.info.optInt("scrambling");
    }

    /**
     * A DRM block is the licence text, one machine id a line. When it names one of the given
     * machine ids it is stored in the archive as drm.bin (the archive is rebuilt in tmppath, then
     * moved over the original); otherwise nothing changes and the answer is false.
     */
    @Implementation
    protected boolean applyDRMblock(String filepath, byte[] drmblock, int drmblocklen, String[] machineIds, String tmppath) {
        java.util.List<String> named = licenceLines(drmblock, drmblocklen);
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

    /** An open stand-in ".dly" archive: its entries, its info.json and its opening result. */
    private static final class Archive {
        final java.util.Map<String, byte[]> entries = new java.util.HashMap<>();
        org.json.JSONObject info = new org.json.JSONObject();
        int result;
    }

    private static final java.util.Map<Long, Archive> archives = new java.util.concurrent.ConcurrentHashMap<>();
    /** Sub-archives (xmlcontentv3.dat): null entries until zipSubFileOpen reads them. */
    private static final java.util.Map<Long, byte[]> subFiles = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<Long, java.util.List<java.util.Map.Entry<String, byte[]>>> openSubFiles =
            new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.concurrent.atomic.AtomicLong nextHandle = new java.util.concurrent.atomic.AtomicLong(1);

    /**
     * Reads the archive and returns a handle even when it can't be used; openResult tells why:
     * not found, bad format (not a ZIP, or no document.pdf / info.json), no licence (crypted
     * without a drm.bin naming this device).
     */
    @Implementation
    protected long openArchive(String filePath, int openType) {
        Archive archive = new Archive();
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            archive.result = OpeningResult.DOCOPEN_FILE_NOT_FOUND.getValue();
        } else {
            archive.result = readArchive(file, archive);
        }
        long handle = nextHandle.getAndIncrement();
        archives.put(handle, archive);
        return handle;
    }

    private static int readArchive(File file, Archive archive) {
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file)) {
            for (java.util.zip.ZipEntry entry : java.util.Collections.list(zip.entries())) {
                if (!entry.isDirectory()) archive.entries.put(entry.getName(), zip.getInputStream(entry).readAllBytes());
            }
            if (!archive.entries.containsKey("document.pdf") || !archive.entries.containsKey("info.json")) {
                return OpeningResult.DOCOPEN_BAD_FORMAT.getValue();
            }
            archive.info = new org.json.JSONObject(new String(archive.entries.get("info.json"), StandardCharsets.UTF_8));
        } catch (IOException | org.json.JSONException e) {
            return OpeningResult.DOCOPEN_BAD_FORMAT.getValue();
        }
        if (archive.info.optBoolean("crypted") && !licensed(archive.entries.get("drm.bin"))) {
            return OpeningResult.DOCOPEN_NO_LICENCE.getValue();
        }
        return OpeningResult.DOCOPEN_OK.getValue();
    }

    /** A drm.bin licenses this device when one of its lines is the device signature. */
    private static boolean licensed(byte[] drm) {
        if (drm == null) return false;
        String signature = JNICore.INSTANCE.getDeviceSignature();
        return !signature.isEmpty() && licenceLines(drm, drm.length).contains(signature);
    }

    /** The machine ids a licence block names, one a line. */
    private static java.util.List<String> licenceLines(byte[] block, int length) {
        return java.util.Arrays.asList(new String(block, 0, length, StandardCharsets.UTF_8).split("\\r?\\n"));
    }

    @Implementation
    protected int openResult(long handle) {
        Archive archive = archives.get(handle);
        return archive == null ? OpeningResult.DOCOPEN_FILE_NOT_FOUND.getValue() : archive.result;
    }

    @Implementation
    protected void closeArchive(long handle) {
        archives.remove(handle);
    }

    /** The archive of a handle when it opened OK, else null. */
    private static Archive opened(long handle) {
        Archive archive = archives.get(handle);
        return archive != null && archive.result == OpeningResult.DOCOPEN_OK.getValue() ? archive : null;
    }

    private static byte[] infoText(long handle, String key) {
        Archive archive = opened(handle);
        if (archive == null || !archive.info.has(key) || archive.info.isNull(key)) return null;
        return archive.info.optString(key).getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    protected byte[] getUid(long handle) {
        return infoText(handle, "uid");
    }

    @Implementation
    protected byte[] getSerial(long handle) {
        return infoText(handle, "serial");
    }

    @Implementation
    protected byte[] getPassword(long handle) {
        return infoText(handle, "password");
    }

    @Implementation
    protected boolean isUncrypt(long handle) {
        Archive archive = opened(handle);
        return archive != null && !archive.info.optBoolean("crypted");
    }

    @Implementation
    protected boolean getIsLeftToRight(long handle) {
        Archive archive = opened(handle);
        return archive == null || archive.info.optBoolean("leftToRight", true);
    }

    /** The page number (1-based) of the printed summary, 0 when none. */
    @Implementation
    protected int getSummary(long handle) {
        Archive archive = opened(handle);
        return archive == null ? 0 : archive.info.optInt("summary");
    }

    @Implementation
    protected int getFileSize(long handle) {
        Archive archive = opened(handle);
        return archive == null ? 0 : archive.entries.get("document.pdf").length;
    }

    /** size bytes of document.pdf from offset (fewer at its end); null outside it. */
    @Implementation
    protected byte[] getFileReadBlock(long handle, int offset, int size) {
        Archive archive = opened(handle);
        if (archive == null) return null;
        byte[] pdf = archive.entries.get("document.pdf");
        if (offset < 0 || size < 0 || offset > pdf.length) return null;
        return java.util.Arrays.copyOfRange(pdf, offset, Math.min(pdf.length, offset + size));
    }

    /** thumbnails/<indice>.jpg of the archive, or null. */
    @Implementation
    protected byte[] getThumbNail(long handle, int indice) {
        Archive archive = opened(handle);
        return archive == null ? null : archive.entries.get("thumbnails/" + indice + ".jpg");
    }

    @Implementation
    protected byte[] getFile(long handle, String filename) {
        Archive archive = opened(handle);
        return archive == null ? null : archive.entries.get(filename);
    }

    /** A handle on a ZIP held in the archive (e.g. xmlcontentv3.dat); 0 when there is none. */
    @Implementation
    protected long getZipSubFile(long dlyhandle, String filename) {
        byte[] data = getFile(dlyhandle, filename);
        if (data == null) return 0;
        long handle = nextHandle.getAndIncrement();
        subFiles.put(handle, data);
        return handle;
    }

    /** Reads the sub-archive's entries: 0 when done, -1 when it is not a readable ZIP. */
    @Implementation
    protected int zipSubFileOpen(long ziphandle) {
        byte[] data = subFiles.get(ziphandle);
        if (data == null) return -1;
        java.util.List<java.util.Map.Entry<String, byte[]>> entries = new java.util.ArrayList<>();
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(data))) {
            for (java.util.zip.ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (!entry.isDirectory()) entries.add(new java.util.AbstractMap.SimpleEntry<>(entry.getName(), in.readAllBytes()));
            }
        } catch (IOException e) {
            return -1;
        }
        openSubFiles.put(ziphandle, entries);
        return 0;
    }

    /** The index of a path in the opened sub-archive (a leading '/' is ignored), -1 when absent. */
    @Implementation
    protected int zipSubFileGetFileIndex(long ziphandle, String path) {
        java.util.List<java.util.Map.Entry<String, byte[]>> entries = openSubFiles.get(ziphandle);
        if (entries == null || path == null) return -1;
        String name = path.startsWith("/") ? path.substring(1) : path;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getKey().equals(name)) return i;
        }
        return -1;
    }

    @Implementation
    protected byte[] zipSubFileReadFile(long ziphandle, int index) {
        java.util.List<java.util.Map.Entry<String, byte[]>> entries = openSubFiles.get(ziphandle);
        return entries == null || index < 0 || index >= entries.size() ? null : entries.get(index).getValue();
    }

    @Implementation
    protected int releaseSubFile(long dlysubfile) {
        openSubFiles.remove(dlysubfile);
        return subFiles.remove(dlysubfile) == null ? -1 : 0;
    }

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
