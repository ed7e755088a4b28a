// ObjectSerializer: the app's own helper that turns a Serializable into text and back, so Jamar can
// keep its saved-file list (JAMARSAVED) as a String in SharedPreferences. It replaces nothing outside.
package com.belvovik.jamarpro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization with the bytes written as lowercase hex, two characters per byte.
 */
public class ObjectSerializer {

    private static final String HEX_DIGITS = "0123456789abcdef";

    public static String serialize(Serializable obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        // Closing flushes the object stream's buffer into the bytes, so they are read only after
        // it.
        out.close();

        StringBuilder sb = new StringBuilder();
        for (byte b : bytes.toByteArray()) {
            // The shift keeps the sign and the mask drops it: byte -84 (0xAC) gives 10 and 12,
            // written "ac".
            sb.append(HEX_DIGITS.charAt((b >> 4) & 0xF));
            sb.append(HEX_DIGITS.charAt(b & 0xF));
        }
        return sb.toString();
    }

    /**
     * Reverses serialize. A class that cannot be found is reported as an IOException, the only
     * exception the callers catch.
     */
    public static Object deserialize(String str) throws IOException {
        // An empty string gives no bytes, and the ObjectInputStream constructor then throws
        // EOFException, an IOException.
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // parseInt yields 0 to 255 and the cast folds 172 back to -84, as serialize wrote it.
            // A non-hex pair throws NumberFormatException, which is not an IOException.
            bytes[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
        }

        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }
}
