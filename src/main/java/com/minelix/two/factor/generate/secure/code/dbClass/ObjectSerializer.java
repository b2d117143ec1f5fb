/*
 * Turns a Serializable object into a string of lowercase letters and back, using standard Java
 * object serialization and writing each byte as two letters. Failures in either direction come
 * back as null rather than as an exception.
 */
package com.minelix.two.factor.generate.secure.code.dbClass;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ObjectSerializer {
    private static final Log log = LogFactory.getLog(ObjectSerializer.class);

    public static String serialize(Serializable obj) throws IOException {
        String str = "";
        try {
            // A null object becomes the empty string, which deserialize maps back to null.
            if (obj == null) {
                str = "";
            } else {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
                objectOutputStream.writeObject(obj);
                objectOutputStream.close();
                str = encodeBytes(byteArrayOutputStream.toByteArray());
            }
        } catch (Exception e) {
            str = null;
        }
        return str;
    }

    public static Object deserialize(String str) throws IOException {
        Object obj = null;
        if (str != null) {
            if (str.length() != 0) {
                try {
                    ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(decodeBytes(str)));
                    obj = objectInputStream.readObject();
                } catch (Exception e) {
                    obj = null;
                }
                return obj;
            }
        }
        return null;
    }

    public static String encodeBytes(byte[] b) {
        StringBuffer temp = new StringBuffer();
        for (int i = 0; i < b.length; ++i) {
            // The high four bits become a letter from 'a' to 'p' and the low four bits a second
            // one, so byte 0x3C becomes "dm" and the output is twice the input length.
            temp.append((char) (((b[i] >> 4) & 0x0f) + 0x61));
            temp.append((char) (0x61 + (b[i] & 0x0f)));
        }
        return temp.toString();
    }

    public static byte[] decodeBytes(String str) {
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length(); i += 2) {
            char c = str.charAt(i);
            // Rebuilds each byte from a pair of letters; subtraction binds before the shift, so
            // "dm" gives 0x30 + 12 = 0x3C. An odd-length string throws at charAt, which
            // deserialize turns into null.
            bytes[(i / 2)] = ((byte) (c - 'a' << 4));
            char c1 = str.charAt(i + 1);
            bytes[(i / 2)] = ((byte) (bytes[(i / 2)] + (c1 - 'a')));
        }
        return bytes;
    }
}
