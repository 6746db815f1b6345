package app.ads;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * Encrypts the stored settings and names their files; RsaKeyManager is the app's codec.
 */
public interface Codec {
    byte[] encrypt(byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException;

    byte[] decrypt(byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException;

    /**
     * Must give the same file name for the same name on every launch, because the next launch
     * finds the stored settings through it.
     */
    String toFileName(String name);

    /**
     * Writes the named file under toFileName(name).
     */
    void store(String name, String username, String email) throws NoSuchAlgorithmException;
}
