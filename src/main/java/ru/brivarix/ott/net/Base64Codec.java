package ru.brivarix.ott.net;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns bytes and Serializable objects into Base64 text for JSON fields and preferences, and
 * back.
 */
public final class Base64Codec {

    private Base64Codec() {
    }

    /**
     * Plain Base64 of the bytes, without line breaks.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Java serialization of the object, as Base64 without line breaks.
     */
    public static String encode(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        // Closing flushes the object stream before the bytes are taken; without it the output can
        // be cut short.
        out.close();
        return encode(bytes.toByteArray());
    }

    /**
     * Reverses encode(Object).
     */
    public static Object decode(String text) throws IOException, ClassNotFoundException {
        // Text that is not Base64 throws IllegalArgumentException from Base64.decode. A stored
        // class that no longer exists throws ClassNotFoundException.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
