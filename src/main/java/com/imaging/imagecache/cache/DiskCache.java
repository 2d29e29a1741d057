package com.imaging.imagecache.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.b.imagecache.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The on-disk level, in the app's cache directory. Each bitmap is stored compressed in the given
 * format, in a file named after the SHA-1 of its key and the bitmap's size ("hash_WxH").
 */
public final class DiskCache implements Cache {
    private final File directory;
    private final Bitmap.CompressFormat compressFormat;

    public DiskCache(Context context, Bitmap.CompressFormat compressFormat) {
        this.directory = new File(context.getCacheDir(), "images");
        this.compressFormat = compressFormat;
        // The result is ignored. If the directory cannot be made, listFiles gives null, so lookups
        // miss and writes fail quietly.
        directory.mkdirs();
    }

    @Override
    public synchronized boolean contains(String key) {
        return find(key) != null;
    }

    /**
     * Replaces an older entry of the key. Written to a temporary file first, so a reader never sees
     * half a file. A failed write leaves the key uncached.
     */
    @Override
    public synchronized void put(String key, Bitmap bitmap) {
        // For example, a 640x480 bitmap is stored as the 40 hex digits of the hash, then
        // "_640x480". Only clearEntry reads the size back.
        File file = new File(directory, hash(key) + "_" + bitmap.getWidth() + "x" + bitmap.getHeight());
        File temp = new File(directory, file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            // Quality 100 is the highest. PNG ignores it because PNG is lossless. A false result
            // is turned into an IOException so the temp file is removed.
            if (!bitmap.compress(compressFormat, 100, out)) {
                throw new IOException("compress failed");
            }
        } catch (IOException e) {
            temp.delete();
            return;
        }
        // The old entry is removed only after the new data is fully written, so a failed write
        // keeps it. It goes before the rename because the new name can equal the old one when the
        // size is unchanged.
        File old = find(key);
        if (old != null) {
            old.delete();
        }
        // If the rename fails, the old entry is already gone and the key ends up uncached.
        if (!temp.renameTo(file)) {
            temp.delete();
        }
    }

    @Override
    public synchronized Bitmap get(String key) {
        File file = find(key);
        return file != null ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * Deletes the stored bitmaps of the given size; a width or height of -1 matches any.
     */
    public synchronized void clearEntry(ImageLoader.Size size) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            int sep = name.lastIndexOf('_');
            // For "ab12_640x480", sep is 4 and x is 8, giving width "640" and height "480". Hex
            // digits never contain '_' or 'x'.
            int x = name.lastIndexOf('x');
            if (name.endsWith(".tmp") || sep < 0 || x < sep) {
                continue;
            }
            try {
                int width = Integer.parseInt(name.substring(sep + 1, x));
                int height = Integer.parseInt(name.substring(x + 1));
                if ((size.getWidth() == -1 || size.getWidth() == width)
                        && (size.getHeight() == -1 || size.getHeight() == height)) {
                    file.delete();
                }
            } catch (NumberFormatException e) {
                // not an entry of this cache
            }
        }
    }

    private File find(String key) {
        // The hash always has 40 hex digits, and the '_' ends the prefix, so a file of another key
        // cannot match. put keeps at most one file per key.
        String prefix = hash(key) + "_";
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(prefix) && !file.getName().endsWith(".tmp")) {
                    return file;
                }
            }
        }
        return null;
    }

    private static String hash(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // A negative byte prints as its unsigned value, so -1 gives "ff" and every byte
                // gives exactly two digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-1 must exist on every Java platform, so this is not expected at run time.
            throw new IllegalStateException(e);
        }
    }
}
