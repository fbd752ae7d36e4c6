/*
 * Keeps app values in default shared preferences, each encoded by ObjectCodec with a 32-byte key.
 * The key is built from the device's ANDROID_ID or, when that is missing, from a random id stored
 * once per install. init binds the context and loads the stored Pouch or creates a new one, and
 * release drops both. init, release, isReady, put and pouchFor synchronize on one static lock.
 * getPouch returns whatever init loaded, or null before init or after release.
 */
package com.soltenia.speedx.gamedata;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.soltenia.speedx.encoding.ObjectCodec;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Random;

public final class Prefs {

    private static Object lock = new Object();
    private static Context context;
    private static Pouch pouch;

    /*
    Call this function before any other in this class
     */
    public static void init(Context ctx) {
        synchronized (lock) {
            // Only the first call, or the first after release or a pouchFor rebind, binds a
            // context; later calls keep the existing context and pouch.
            if (null == context) {
                context = ctx;
                // read returns null both when nothing is stored and when decoding fails, so either
                // case starts a new pouch.
                pouch = (Pouch) read("__install__info__", Prefs.deviceKey());
                if (null == pouch) {
                    pouch = new Pouch();
                    pouch.update();
                    Log.d("Storage", "New pouch created -> " + pouch);
                } else {
                    Log.d("Storage", "Pouch loaded -> " + pouch);
                }
            }
        }
    }

    public static void release() {
        synchronized (lock) {
            if (isReady()) {
                pouch.removeAllListeners();
                context = null;
                pouch = null;
            }
        }
    }

    public static boolean isReady() {
        synchronized (lock) {
            return null != context;
        }
    }

    /**
     * Called before init or after release, put encodes nothing and writes nothing. Otherwise
     * commit writes to storage before put returns.
     */
    public static void put(String key, Serializable val) {

        String encoded = null;
        synchronized (lock) {
            if (isReady()) {
                encoded = ObjectCodec.encode(val, Prefs.deviceKey());
            }
        }

        if (null != encoded) {
            final SharedPreferences.Editor e =
                    PreferenceManager.getDefaultSharedPreferences(context).edit();

            e.putString(key, encoded);
            e.commit();
        }
    }

    /**
     * deviceKey runs before read and uses context, so get needs init first. A missing or
     * unreadable value gives null.
     */
    public static Object get(String key) {
        return read(key, deviceKey());
    }

    public static Pouch getPouch() {
        return pouch;
    }

    /**
     * A different context clears the current one and runs init again, which reloads the pouch from
     * storage; the same context returns the current pouch. init takes the same lock, which is
     * reentrant, so the nested call does not block.
     */
    public static Pouch pouchFor(Context context) {

        synchronized (lock) {
            if (Prefs.context != context) {
                Prefs.context = null;
                init(context);
            }
            return pouch;
        }
    }

    /**
     * True when the stored count is 0 or less, which includes when none has been stored.
     */
    public static boolean isAdFree() {
        return getAdFreeTime() <= 0;
    }

    /**
     * Stores the sum as an Integer, the type getAdFreeTime casts back to: 5 stored plus 3 gives 8.
     */
    public static void addAdFreeTime(int hours) {
        put("__adfree__", getAdFreeTime() + hours);
    }

    private static int getAdFreeTime() {
        Integer val = (Integer) read("__adfree__", deviceKey());
        return null != val ? val : 0;
    }

    /**
     * Catches every Throwable, including decode failures, and then returns null just as for an
     * absent key.
     */
    private static Object read(String key, byte[] deviceId) {

        Object val = null;
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            String stored = settings.getString(key, null);
            if (null != stored) {
                val = ObjectCodec.decode(stored, deviceId);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return val;
    }

    private static byte[] deviceKey() {

        String deviceId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);

        /* If not able to get device id, obtain any id  that will be stored in prefs for this
           application
         */
        if (null == deviceId) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            deviceId = prefs.getString("__install__id__", null);
            if (deviceId == null) {
                // A new fallback id is 32 characters drawn with SecureRandom from 36 lowercase
                // letters and digits. It is saved, so later calls build the same key.
                final String alphabet = "qwertyuiopasdfghjklzxcvbnm1234567890";
                final int n = alphabet.length();
                StringBuilder builder = new StringBuilder();
                Random r = new SecureRandom();
                for (int i = 0 ; i < 32 ; i++)
                    builder.append(alphabet.charAt(r.nextInt(n)));
                deviceId = builder.toString();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("__install__id__", deviceId);
                editor.commit();
            }
        }

        /* Convert whatever is available to byte array */
        byte[] deviceIdBytes = deviceId.getBytes();
        // The key is the first 32 bytes of the id in the platform charset. A shorter id leaves the
        // rest zero, so a 20-character ASCII id fills bytes 0 to 19.
        byte[] key = new byte[32];
        for (int i = 0; i < 32 && i < deviceIdBytes.length; i++) {
            key[i] = deviceIdBytes[i];
        }
        return key;
    }
}
