/*
 * Builds the "vc" value as the lowercase hex MD5 of token followed by ts.
 */
package com.pelvorix.vbox.main.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The "vc" request parameter, which binds a request's token to its timestamp.
 */
public class HostBinder {
    public static String createVerifyCode(String token, String ts) {
        try {
            // The two strings are joined with no separator and encoded as UTF-8 before hashing.
            byte[] digest = MessageDigest.getInstance("MD5").digest((token + ts).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes each byte non-negative, and %02x keeps leading zeros.
                // The 16-byte digest always gives 32 hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked exception into an unchecked one so that callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
