/*
 * Turns a Serializable object into a Base64 string of its Java serialization and back. deserialize
 * reports unknown classes and malformed Base64 as IOException.
 */
package mobi.ixtevan.generalsecurity.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization to and from a Base64 string, for storing objects in SharedPreferences.
 */
public class ObjectSerializer {

    public static String serialize(Serializable obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        // Closing flushes the object stream, so the byte array holds the whole serialized form
        // before it is encoded.
        out.close();
        // NO_WRAP gives a single line with no newlines; deserialize decodes with the same flag.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * @return the object, or null for a null or empty string
     */
    public static Object deserialize(String str) throws IOException {
        if (str == null || str.length() == 0)
            return null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (ClassNotFoundException | IllegalArgumentException e) {
            // Wrapping these lets callers handle one exception type for every way the stored
            // string can fail to load.
            throw new IOException(e);
        }
    }
}
