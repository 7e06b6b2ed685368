// Stand-in for the Encryption library (se.simbio.encryption, served only from JitPack), which no
// registry here serves: only the members the app calls. It encrypts for real and both ways, with
// javax.crypto: AES/CBC/PKCS5Padding, a 128-bit key taken from SHA-256 over key and salt, the
// given IV, Base64 text. Its output is its own and is not meant to match the library's format.
// The *OrNull methods return null on any failure (for instance an IV that is not 16 bytes).
package se.simbio.encryption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {

    private final String key;
    private final String salt;
    private final byte[] iv;

    private Encryption(String key, String salt, byte[] iv) {
        this.key = key;
        this.salt = salt;
        this.iv = iv == null ? null : iv.clone();
    }

    public static Encryption getDefault(String key, String salt, byte[] iv) {
        return new Encryption(key, salt, iv);
    }

    public String encryptOrNull(String data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            return null;
        }
    }

    public String decryptOrNull(String data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(data));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private Cipher cipher(int mode) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
        digest.update(String.valueOf(salt).getBytes(StandardCharsets.UTF_8));
        byte[] secret = Arrays.copyOf(digest.digest(), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(secret, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
