/*
 * Turns a Serializable into text and back by running Java object serialization through a
 * letter-based hex coding. Failures inside either direction return null instead of throwing.
 */
package com.dorrelix.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectSerializer {

    /**
     * A null input gives "", and an exception during writing gives null, so callers can see either
     * value.
     */
    public static String serialize(Serializable aSerializable) throws IOException {
        if (aSerializable == null)
            return "";
        try {
            ByteArrayOutputStream aBos = new ByteArrayOutputStream();
            ObjectOutputStream aOos = new ObjectOutputStream(aBos);
            aOos.writeObject(aSerializable);
            aOos.close();
            return encodeBytes(aBos.toByteArray());
        } catch (final Exception e) {
            return null;
        }
    }

    public static Object deserialize(String aSerializedString) throws IOException {

        // Null or empty text gives null, and so does any failed decode or read, including text of
        // odd length, which makes decodeBytes throw.
        if ((aSerializedString == null) || (aSerializedString.length() == 0))
            return null;
        try {
            ByteArrayInputStream aBis = new ByteArrayInputStream(decodeBytes(aSerializedString));
            ObjectInputStream aOis = new ObjectInputStream(aBis);
            return aOis.readObject();
        } catch (final Exception e) {
            return null;
        }
    }

    // Each byte becomes two letters 'a'..'p', high nibble first
    public static String encodeBytes(byte[] aBytes) {
        StringBuffer aStrBuf = new StringBuffer();
        for (int i = 0; i < aBytes.length; i++) {
            aStrBuf.append((char) (((aBytes[i] >> 4) & 0xF) + 'a'));
            aStrBuf.append((char) (((aBytes[i]) & 0xF) + 'a'));
        }
        return aStrBuf.toString();
    }

    public static byte[] decodeBytes(String aStr) {
        // Reverses encodeBytes two letters at a time. For example, "dm" gives (3 << 4) + 12 =
        // 0x3C, and "pp" gives 240, cast to -16, plus 15, which is -1, the byte 0xFF.
        byte[] aBytes = new byte[aStr.length() / 2];
        for (int i = 0; i < aStr.length(); i += 2) {
            char aChar = aStr.charAt(i);
            aBytes[i / 2] = (byte) ((aChar - 'a') << 4);
            aChar = aStr.charAt(i + 1);
            aBytes[i / 2] += (aChar - 'a');
        }
        return aBytes;
    }
}
