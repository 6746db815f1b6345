/*
 * Tests RsaKeyManager against the Android keystore. Construction makes a key pair under the alias
 * Build.FINGERPRINT, with a certificate whose start comes from the time server and whose end is
 * five years later. A second instance reuses the key, decrypts the first one's output and derives
 * 32-digit hex file names. If the time server does not answer, no key is made. Setup deletes the
 * alias so each test starts without a key.
 */
package com.gartetra.notepadamongus;

import android.os.Build;

import app.ads.RsaKeyManager;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class RsaKeyManagerTest extends AppTestBase {
    public KeyStore store;

    @Before
    public void noKeyYet() throws Exception {
        store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        store.deleteEntry(Build.FINGERPRINT);
    }

    @Test
    public void makesAKeyDatedByTheTimeServerAndReusesIt() throws Exception {
        // Rounded down to whole seconds, since certificate dates carry no milliseconds.
        long before = System.currentTimeMillis() / 1000 * 1000;
        RsaKeyManager first = new RsaKeyManager(host.app);
        assertTrue(first.keyReady);
        X509Certificate certificate = (X509Certificate) store.getCertificate(Build.FINGERPRINT);
        assertEquals(first.keyPair.getPublic(), certificate.getPublicKey());
        assertTrue(certificate.getNotBefore().getTime() >= before);
        assertTrue(certificate.getNotBefore().getTime() <= System.currentTimeMillis());
        Calendar expiry = Calendar.getInstance();
        expiry.setTime(certificate.getNotBefore());
        expiry.add(Calendar.YEAR, 5);
        // notAfter must be exactly five calendar years after notBefore.
        assertEquals(expiry.getTime(), certificate.getNotAfter());

        RsaKeyManager second = new RsaKeyManager(host.app);
        assertTrue(second.keyReady);
        assertEquals(first.keyPair.getPublic(), second.keyPair.getPublic());
        // The second instance decrypts what the first encrypted, so both use the stored key.
        assertEquals("1.2,86400000,0,", new String(second.decrypt(first.encrypt("1.2,86400000,0,".getBytes()))));
        assertTrue(first.toFileName("appdata").matches("[0-9A-F]{32}"));
        // Names are 32 uppercase hex digits and differ for different inputs.
        assertNotEquals(first.toFileName("appdata"), first.toFileName("AdIDList"));
    }

    @Test
    public void withoutAnAnswerFromTheTimeServerNoKeyIsReady() throws Exception {
        System.setProperty("app.timeServer", "127.0.0.2");
        RsaKeyManager manager = new RsaKeyManager(host.app);
        assertFalse(manager.keyReady);
        assertNull(manager.keyPair);
        assertFalse(store.containsAlias(Build.FINGERPRINT));
    }
}
