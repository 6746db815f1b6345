/*
 * Holds one RSA key pair in the Android Keystore under an alias equal to the device build
 * fingerprint. It uses the pair to encrypt and decrypt byte arrays, and it derives salted MD5 file
 * names and file contents. The constructor reuses a stored key when one exists. Otherwise it asks
 * an NTP server for the time and generates a key whose certificate runs five years from that time.
 * keyReady tells callers whether keyPair was set, and the encrypt and decrypt paths dereference
 * keyPair.
 */
package app.ads;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import app.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public class RsaKeyManager implements Codec {
    public KeyPair keyPair;
    public Context context;
    /**
     * Prepended to every md5Hex input, so changing it changes every derived file name and stored
     * hash, and files written under the old value are no longer found through toFileName.
     */
    public String secretSalt = "SECRET_SALT_PLACEHOLDER";
    /**
     * Used as both the keystore alias and the certificate common name. When the system build
     * changes, the alias changes too, so getEntry finds nothing and a new key is generated.
     */
    public String deviceFingerprint;
    /**
     * Stays false when no stored key was found and the time sync reported failure; keyPair is then
     * null.
     */
    public boolean keyReady;

    public RsaKeyManager(Context context) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException {

        keyReady = false;

        deviceFingerprint = Build.FINGERPRINT;
        this.context = context;

        // Get an instance of the Android Keystore
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // Loading with null parameters opens the Android Keystore, and it must happen before
        // getEntry.
        keyStore.load(null);
        KeyStore.Entry entry = keyStore.getEntry(deviceFingerprint, null);
        boolean reuseKey = false;
        if (entry != null) {
            // Only a private key entry gives both halves. The public half is read from the
            // certificate stored under the same alias.
            if ((entry instanceof KeyStore.PrivateKeyEntry)) {
                PublicKey publicKey = keyStore.getCertificate(deviceFingerprint).getPublicKey();
                PrivateKey privateKey = ((KeyStore.PrivateKeyEntry)entry).getPrivateKey();
                // Construct KeyPair from entry
                keyPair = new KeyPair(publicKey, privateKey);
                reuseKey = true;
            } else {
                Log.w("KeyStoreFragment", "Not an instance of a PrivateKeyEntry");
                Log.w("KeyStoreFragment", "Exiting signData()...");
            }
        } else {
            Log.w("KeyStoreFragment", AppUtils.startStringBuilder("No key found under alias: ").append(deviceFingerprint).toString());
            Log.w("KeyStoreFragment", "Exiting signData()...");
        }

        if (!reuseKey) {

            // Placeholder sync state into an array
            long[] storeTime = new long[]{0};
            // Stores whether the sync attempt failed
            boolean[] failed = new boolean[]{false};

            // Get online time for the certificate validity dates
            NtpClient ntpClient = new NtpClient();
            // storeTime and failed are one-element arrays, so the callback can write the synced
            // time and an error flag that this constructor reads once requestTime returns.
            TimeCallback timeCallback = new TimeCallback(this, storeTime, failed);
            ntpClient.setTimeSyncListener(timeCallback);

            // The server host can be overridden with the system property app.timeServer; without
            // it, time.google.com is asked.
            ntpClient.requestTime(System.getProperty("app.timeServer", "time.google.com"), 5000);

            // If we get time synced do rest, otherwise idc
            if (!failed[0]) {
                // Convert into date
                Date timeNow = new Date(storeTime[0]);
                // Compute future date using now's time
                Calendar calendar = Calendar.getInstance(); // Creates calendar
                calendar.setTime(timeNow); // Sets calendar time/date
                // The certificate end date is the synced time plus five calendar years, so a key
                // made at time T stays valid until the same day and hour five years later.
                calendar.add(Calendar.YEAR, 5); // Adds years to calendar
                Date dateFuture = calendar.getTime();
                // Generated inside the Android Keystore under the fingerprint alias, so the next
                // construction finds it and takes the reuse branch. ECB mode and PKCS1 padding
                // here must match the RSA/ECB/PKCS1Padding transformation used by encrypt and
                // decrypt.
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                keyPairGenerator.initialize(
                        new KeyGenParameterSpec.Builder(
                                deviceFingerprint,
                                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                                .setCertificateSubject(new X500Principal(AppUtils.startStringBuilder("CN=").append(deviceFingerprint).toString()))
                                .setCertificateSerialNumber(BigInteger.valueOf(1337))
                                // New date as of google's time
                                .setCertificateNotBefore(timeNow)
                                // Expiry five years after the synced time
                                .setCertificateNotAfter(dateFuture).build());

                keyPair = keyPairGenerator.generateKeyPair();
                keyReady = true;
            }
        } else {
            // A reused key needs no time sync.
            keyReady = true;
        }
    }

    /**
     * Writes the MD5 of the salt, fingerprint, username, then email, as md5Hex gives it. The file
     * is overwritten on each call, not appended to.
     */
    public void writeHashedFile(String fileName, String username, String email) throws NoSuchAlgorithmException {
        // The file sits in the app's private files directory and its name is used as given, so
        // callers pass the hashed name from toFileName.
        File file = new File(context.getFilesDir().getAbsolutePath(), fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Content is the 32-character uppercase hex digest in the platform default charset. IO
            // failures are only printed, so the caller gets no sign that the write failed.
            fos.write(md5Hex(username + email).getBytes());
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

    }

    public String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Digest input is the salt, then the current Build.FINGERPRINT, then the message,
            // joined with no separator and encoded with the platform default charset.
            byte[] hash = md.digest(AppUtils.startStringBuilder(secretSalt).append(Build.FINGERPRINT+message).toString().getBytes());
            StringBuilder hex = new StringBuilder();
            // Each of the 16 digest bytes becomes two uppercase hex digits, giving 32 characters.
            // A negative byte such as -1 prints as FF because %X formats a byte as unsigned.
            for (byte aHash : hash)
                hex.append(String.format("%02X", aHash));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked, so md5Hex needs no throws clause.
            throw sneakyThrow(e);
        }
    }


    public byte[] decryptWithPrivateKey(byte[] encryptedData) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {


        // get a Cipher object
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Needs keyPair to be set, which holds only when keyReady is true.
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        try {
            // Returns null instead of throwing when the input has bad padding or the wrong block
            // size. Key and cipher setup errors still propagate as the declared checked
            // exceptions.
            return cipher.doFinal(encryptedData);
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte[] encryptWithPublicKey(byte[] textToEncrypt) {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Dereferences keyPair, so it needs keyReady to be true.
            cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
            try {
                // PKCS1 padding limits input to the key size in bytes minus 11. Longer input ends
                // in IllegalBlockSizeException and a null result.
                return cipher.doFinal(textToEncrypt);
            } catch (BadPaddingException ex) {
                ex.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            }
            return null;
        } catch (NoSuchAlgorithmException e) {
            // Setup failures escape as the original checked exceptions without being declared,
            // unlike decryptWithPrivateKey, which declares them.
            throw sneakyThrow(e);
        } catch (InvalidKeyException e) {
            throw sneakyThrow(e);
        } catch (NoSuchPaddingException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public byte[] encrypt(byte[] data) {
        return encryptWithPublicKey(data);
    }

    @Override
    public byte[] decrypt(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        return decryptWithPrivateKey(data);
    }

    @Override
    public String toFileName(String name) {
        // File names are 32 hex characters derived from the salt, the build fingerprint and the
        // name, so a name maps to the same file only while the salt and the fingerprint stay the
        // same.
        return md5Hex(name);
    }

    /**
     * Writes under toFileName(name), the name AdSettings reads the file back with.
     */
    @Override
    public void store(String name, String username, String email) throws NoSuchAlgorithmException {
        writeHashedFile(toFileName(name), username, email);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is unchecked and erased, so the original exception is thrown as it is.
        // The RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
