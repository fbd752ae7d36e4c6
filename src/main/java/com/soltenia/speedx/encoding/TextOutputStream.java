package com.soltenia.speedx.encoding;

import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Collects the bytes written to it and gives them back as text that a preference can hold.
 * TextInputStream reads that text back.
 */
public final class TextOutputStream extends ByteArrayOutputStream {

    public final String getText() {
        return Base64.encodeToString(toByteArray(), Base64.NO_WRAP);
    }
}
