/*
 * Holds string helpers and an RSA signature check. decodeXor Base64-decodes its input and XORs the
 * bytes with a repeating key, and join builds a separated string. verifySignature decodes a Base64
 * X.509 public key and a Base64 signature, then checks the signature over the data's bytes. On
 * every failure it logs the cause and returns false instead of throwing.
 */
package com.pelsarix.clipkey.util;

import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;
import java.util.Iterator;

public class SignatureUtils {
    public static CharSequence nullToEmpty(CharSequence input) {
        return input == null ? "" : input;
    }

    /**
     * Decodes the encoded string by first Base64 decoding the contents,
     * then XORing each decoded byte with the bytes of the secret string, repeated cyclically.
     */
    public static String decodeXor(String encoded, String secret) {
        String result;
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        // getBytes here and new String below both use the platform default charset, so the
        // encoding side must use the same one.
        byte[] secretBytes = secret.getBytes();

        result = new String(xorBytes(bytes, secretBytes));
        return result;
    }

    private static byte[] xorBytes(byte[] bytes, byte[] secretBytes) {
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The key index wraps around; e.g. with a 3-byte secret, byte 4 is XORed with secret
            // byte 1 because 4 % 3 = 1.
            result[i] = (byte) (bytes[i] ^ secretBytes[i % secretBytes.length]);
        }

        return result;
    }

    /**
     * Concatenates the elements in the collection using the given separator.
     * For example, if the separator is "," and elements are "x", "y" and "z" the method returns "x,y,z".
     */
    public static String join(Collection<?> elements, String separator) {
        String result;

        if (CheckUtils.isEmpty(elements)) {
            // A null or empty collection gives an empty string.
            result = "";
        } else {
            StringBuilder builder = new StringBuilder();
            Iterator<?> it = elements.iterator();
            while (it.hasNext()) {
                // The separator is added only when another element follows, so none trails; e.g.
                // ["x","y"] with "," gives "x,y".
                builder.append(it.next().toString());
                if (it.hasNext()) {
                    builder.append(separator);
                }
            }

            result = builder.toString();

        }

        return result;
    }

    /**
     * Verifies if the digital signature corresponds to
     * the data and the given base 64 encoded RSA public key.
     *
     * @return True when the signature verification is successful.
     */
    public static boolean verifySignature(String base64PublicKey, String data, String base64Signature) {
        boolean verified = false;

        // Any empty argument fails early, before any crypto API is called.
        if (CheckUtils.isEmpty(data) ||
            CheckUtils.isEmpty(base64PublicKey) ||
            CheckUtils.isEmpty(base64Signature)) {

            Log.e("StringUtils", "Signature verification failed: missing data.");
            return verified;
        }

        PublicKey key;
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            Log.e("StringUtils", e.getMessage(), e);
            return verified;
        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            Log.e("StringUtils", "Invalid key specification.");
            return verified;
        }

        byte[] signature;
        try {
            signature = Base64.decode(base64Signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.e("StringUtils", "Base64 decoding failed.");
            return verified;
        }

        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // Signs the data's bytes in the default charset, so the signer must have encoded the
            // data the same way.
            sig.update(data.getBytes());
            if (!sig.verify(signature)) {
                Log.e("StringUtils", "Signature verification failed.");
                return verified;
            }

            // Reached only when verify returns true; each exception below leaves verified false.
            verified = true;
        } catch (NoSuchAlgorithmException e) {
            Log.e("StringUtils", "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e("StringUtils", "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e("StringUtils", "Signature exception.");
        }

        return verified;
    }
}
