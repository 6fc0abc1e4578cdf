/*
 * Holds the session in static fields and offers helpers that the screens share. encrypt and
 * decrypt use one AES key derived once from BuildConfig.API_KEY, so the wire format rests on that
 * key. logout resets the session fields and the stored login preferences before it opens
 * HomeActivity. The URI, MIME and package helpers turn failures into null or false instead of
 * throwing.
 */
package com.fennotro.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.fennotro.BuildConfig;
import com.fennotro.HomeActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * App-wide session state and helpers: the wire encryption, toasts, logout, images and the small
 * checks the forms share.
 */
public class Global {

    /**
     * Empty at start and again after logout.
     */
    public static String TOKEN = "";
    public static String CUSTOMER_ID = "";
    public static String FIREBASE_TOKEN = "";
    /**
     * Null when signed out; GetUserData creates it if needed.
     */
    public static User user;
    public static ArrayList<NewsPanel> newsPanelList = new ArrayList<>();

    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    /**
     * Built during class initialization; key() does not touch RANDOM, so the order of these two
     * fields does not matter.
     */
    private static final SecretKeySpec KEY = key();
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * AES-128-CBC with a random IV, keyed from the API key. The result is Base64 of the IV
     * followed by the cipher text.
     */
    public static String encrypt(String text) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // copyOf lengthens the IV array with zeros, then the cipher text is copied over that
            // tail. A 5-byte text pads to 16 cipher bytes, giving 32 bytes and 44 Base64
            // characters.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // An empty string signals the failure to the caller.
            return "";
        }
    }

    /**
     * Returns null for text that is not the output of encrypt.
     */
    public static String decrypt(String text) {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            // Sixteen bytes or fewer hold at most the IV and no cipher text.
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Invalid Base64, a wrong key and bad padding all end here.
            return null;
        }
    }

    private static SecretKeySpec key() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(BuildConfig.API_KEY.getBytes(StandardCharsets.UTF_8));
            // Only the first 16 of the 32 digest bytes are used, which gives a 128-bit key.
            return new SecretKeySpec(digest, 0, 16, "AES");
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void showToast(Context context, ToastType type, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Forgets the session and the stored login, then opens the start screen on a new task.
     */
    public static void logout(Context context) {
        TOKEN = "";
        CUSTOMER_ID = "";
        user = null;
        // apply clears the in-memory values at once and writes to disk in the background.
        context.getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE).edit().clear().apply();
        Intent intent = new Intent(context, HomeActivity.class);
        // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK drops the old back
        // stack so Back cannot return to signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void loadImage(Context context, ImageView imageView, String url) {
        Picasso.get().load(url).into(imageView);
    }

    public static void subscribeToTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    /**
     * Notifications go out per customer type, e.g. "customer_type_2".
     */
    public static String getTopicName(User user) {
        return "customer_type_" + user.getType();
    }

    public static boolean validatePanNumber(String pan) {
        // matches needs the whole string to fit: five capitals, four digits, then one capital,
        // such as ABCDE1234F; lower case fails.
        return pan.matches("[A-Z]{5}[0-9]{4}[A-Z]");
    }

    public static boolean validateMobileNumber(String mobile) {
        // Ten digits with the first from 6 to 9; a country prefix, spaces or an eleventh digit
        // fail.
        return mobile.matches("[6-9][0-9]{9}");
    }

    public static byte[] getByteArrayFromUri(Context context, Uri uri) {
        // The stream is closed on every path; a null stream from the resolver throws inside the
        // try and yields null.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMimeTypeFromUri(Context context, Uri uri) {
        try {
            return context.getContentResolver().getType(uri);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getExtensionFromUri(Context context, Uri uri) {
        String mimeType = getMimeTypeFromUri(context, uri);
        // For example, image/jpeg gives jpg; an unknown or missing type gives null.
        return mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
