package com.soltenia.speedx.encoding;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads back the bytes of a text made by TextOutputStream.getText. Text that is not in that form
 * raises an IOException here, and reading past the end raises EOFException in a DataInputStream.
 */
public final class TextInputStream extends ByteArrayInputStream {

    public TextInputStream(String text) throws IOException {
        super(decode(text));
    }

    private static byte[] decode(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new IOException("Not an encoded text: " + e.getMessage());
        }
    }
}
