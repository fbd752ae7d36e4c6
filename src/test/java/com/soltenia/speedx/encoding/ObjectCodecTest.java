/*
 * Checks that ObjectCodec turns an object into text which decodes back to an equal value only
 * under the key it was encoded with, and that text which is not an encoding is refused with an
 * IOException.
 */
package com.soltenia.speedx.encoding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.junit.Test;

public class ObjectCodecTest {

    /**
     * Builds a 32-byte key with the id's bytes at the front and the rest left zero, so two
     * different ids give two different keys.
     */
    private static byte[] key(String id) {
        byte[] key = new byte[32];
        System.arraycopy(id.getBytes(), 0, key, 0, id.length());
        return key;
    }

    @Test
    public void decodesUnderItsOwnKeyOnly() throws Exception {
        int[] levels = {1, 0, 2};
        String text = ObjectCodec.encode(levels, key("device-a"));

        assertArrayEquals(levels, (int[]) ObjectCodec.decode(text, key("device-a")));
        try {
            ObjectCodec.decode(text, key("device-b"));
            fail("decoded under another key");
        } catch (GeneralSecurityException expected) {
        }
    }

    @Test(expected = IOException.class)
    public void refusesTextThatIsNoEncoding() throws Exception {
        ObjectCodec.decode("a1b2c3d4e5f6g7h8i9j0k1l2m3n4o5p6", key("device-a"));
    }
}
