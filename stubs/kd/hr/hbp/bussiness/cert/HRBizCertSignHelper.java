/*
 * Stand-in for the platform's licence seat signature: SHA-256 of the data and the salt, in hex.
 */
package kd.hr.hbp.bussiness.cert;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HRBizCertSignHelper {

    public static String getSignData(String data, String salt) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest((data + "|" + salt).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
