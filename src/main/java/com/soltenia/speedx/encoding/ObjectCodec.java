/*
 * encode serializes the value, encrypts it with AES in CBC mode under a fresh random IV, and
 * appends an HMAC-SHA256 over the IV and ciphertext before turning the bytes into text. decode
 * reverses those steps and checks the HMAC before it decrypts anything. Both steps use the same
 * key for the cipher and the MAC. The key's length picks the AES key size, so a 32-byte key gives
 * AES-256. The SecureRandom is shared by every call.
 */
package com.soltenia.speedx.encoding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns a serializable value into text under a 32-byte key, and back. The text holds a random IV,
 * the AES-encrypted serialized value and an HMAC-SHA256 of both, so text encoded under another key
 * is refused instead of decoding to something else.
 */
public final class ObjectCodec {

    private static final int IV_SIZE = 16;
    private static final int MAC_SIZE = 32;

    private static final SecureRandom random = new SecureRandom();

    /**
     * A failure here is a broken platform, not bad input, so it is rethrown unchecked.
     */
    public static String encode(Serializable value, byte[] key) {
        try {
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(plain);
            out.writeObject(value);
            out.close();

            byte[] iv = new byte[IV_SIZE];
            random.nextBytes(iv);
            // PKCS5 padding rounds the plaintext up to a whole 16-byte block, so 40 serialized
            // bytes become 48 bytes of ciphertext.
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.toByteArray());

            TextOutputStream text = new TextOutputStream();
            text.write(iv, 0, iv.length);
            text.write(sealed, 0, sealed.length);
            // The MAC is taken over the bytes written so far, that is the IV and the ciphertext,
            // and only then is it appended to the end.
            byte[] sum = mac(key, text.toByteArray());
            text.write(sum, 0, sum.length);
            return text.getText();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object decode(String encoded, byte[] key)
            throws IOException, GeneralSecurityException, ClassNotFoundException {
        TextInputStream text = new TextInputStream(encoded);
        // The text decodes to IV, ciphertext and MAC in that order. Taking off the 32 MAC bytes
        // leaves the body, so 80 decoded bytes give a size of 48.
        int size = text.available() - MAC_SIZE;
        // Anything shorter than the IV is refused here, before the IV copy below could run past
        // the end of the body.
        if (size < IV_SIZE) throw new IOException("Encoded value too short");

        byte[] body = new byte[size];
        byte[] sum = new byte[MAC_SIZE];
        text.read(body, 0, size);
        text.read(sum, 0, MAC_SIZE);
        // The body is checked before decryption, so text that was changed or encoded under another
        // key never reaches the cipher or the deserializer.
        if (!MessageDigest.isEqual(sum, mac(key, body))) {
            throw new GeneralSecurityException("Value was encoded under another key");
        }

        byte[] iv = new byte[IV_SIZE];
        System.arraycopy(body, 0, iv, 0, IV_SIZE);
        // The ciphertext starts right after the 16 IV bytes and runs to the end of the body.
        byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(body, IV_SIZE, size - IV_SIZE);
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(plain));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c;
    }

    private static byte[] mac(byte[] key, byte[] data) throws GeneralSecurityException {
        Mac m = Mac.getInstance("HmacSHA256");
        m.init(new SecretKeySpec(key, "HmacSHA256"));
        return m.doFinal(data);
    }
}
