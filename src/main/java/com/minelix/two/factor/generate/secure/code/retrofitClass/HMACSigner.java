/*
 * Computes an HMAC-SHA256 of a string under a string key and returns it as lowercase hex.
 */
package com.minelix.two.factor.generate.secure.code.retrofitClass;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMACSigner {

    public static String generateHMAC(String data, String secretKey) throws Exception {
        try {
            Mac sha256HMAC = Mac.getInstance("HmacSHA256");
            // The key and the data are both encoded as UTF-8, so the same text always gives the
            // same MAC.
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
            sha256HMAC.init(secretKeySpec);
            byte[] rawHmac = sha256HMAC.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            for (byte b : rawHmac) {
                // %02x keeps leading zeros and prints negative bytes unsigned, so byte -1 becomes
                // "ff" and byte 10 becomes "0a". The 32 MAC bytes give 64 characters.
                hexString.append(String.format("%02x", b));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("Error generating HMAC: " + e.getMessage());
        }
    }
}
