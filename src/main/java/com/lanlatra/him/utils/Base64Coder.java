/*
 * Turns a Serializable object into Base64 text and back, returning null on any failure so callers
 * only test for null.
 */
package com.lanlatra.him.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization to and from Base64 text, for keeping objects in preferences.
 */
public class Base64Coder {

    /**
     * 对象转 Base64 字符串；失败返回 null
     */
    public static String stringBase64(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // A non-Serializable object throws NotSerializableException, an IOException, so the
            // method returns null.
            out.writeObject(object);
            // Closing flushes the stream's buffered block data, which must happen before the bytes
            // are read out.
            out.close();
            // Base64.DEFAULT adds line breaks; objectBase64 decodes with the same flag.
            return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64 字符串转对象；无法解析时返回 null
     */
    public static Object objectBase64(String base64) {
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
