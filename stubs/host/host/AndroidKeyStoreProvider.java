// Stands in for Android's "AndroidKeyStore" JCA provider (KeyStore + RSA KeyPairGenerator), absent under Robolectric.
package host;

import android.security.keystore.KeyGenParameterSpec;
import java.io.*;
import java.security.*;
import java.security.cert.*;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.*;
import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;

public final class AndroidKeyStoreProvider extends Provider {
    private static final long serialVersionUID = 1L;
    /**
     * Entries live only in this map, which every Store and Generator shares, so they last for the
     * JVM run and are kept nowhere on disk, whereas the Android keystore keeps its keys across
     * restarts.
     */
    static final Map<String, KeyStore.PrivateKeyEntry> ENTRIES = Collections.synchronizedMap(new LinkedHashMap<>());

    private AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in for the Android keystore");
        // Services build their SPI directly, so no class lookup through any class loader happens.
        putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
            @Override public Object newInstance(Object param) { return new Store(); }
        });
        putService(new Service(this, "KeyPairGenerator", "RSA", Generator.class.getName(), null, null) {
            @Override public Object newInstance(Object param) { return new Generator(); }
        });
    }

    /** Adds the provider once; replaces one installed from another class loader (another Robolectric sandbox). */
    public static synchronized void install() {
        Provider existing = Security.getProvider("AndroidKeyStore");
        if (existing != null && existing.getClass() == AndroidKeyStoreProvider.class) return;
        if (existing != null) Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    public static final class Store extends KeyStoreSpi {
        @Override public void engineLoad(InputStream in, char[] password) {}
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter p) { return ENTRIES.get(alias); }
        @Override public Key engineGetKey(String alias, char[] pw) { var e = ENTRIES.get(alias); return e == null ? null : e.getPrivateKey(); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { var e = ENTRIES.get(alias); return e == null ? null : e.getCertificateChain(); }
        @Override public Certificate engineGetCertificate(String alias) { var e = ENTRIES.get(alias); return e == null ? null : e.getCertificate(); }
        /**
         * Always null here; the Android keystore reports when the entry was made.
         */
        @Override public Date engineGetCreationDate(String alias) { return null; }
        /**
         * A secret key fails the cast to PrivateKey here, though the Android keystore stores
         * secret keys as well.
         */
        @Override public void engineSetKeyEntry(String alias, Key key, char[] pw, Certificate[] chain) { ENTRIES.put(alias, new KeyStore.PrivateKeyEntry((PrivateKey) key, chain)); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] c) { throw new UnsupportedOperationException(); }
        /**
         * Trusted certificate entries are refused here, while the Android keystore accepts them.
         */
        @Override public void engineSetCertificateEntry(String alias, Certificate c) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { ENTRIES.remove(alias); }
        @Override public Enumeration<String> engineAliases() { synchronized (ENTRIES) { return Collections.enumeration(new ArrayList<>(ENTRIES.keySet())); } }
        @Override public boolean engineContainsAlias(String alias) { return ENTRIES.containsKey(alias); }
        @Override public int engineSize() { return ENTRIES.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return ENTRIES.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream out, char[] password) { throw new UnsupportedOperationException(); }
    }

    public static final class Generator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random;
        @Override public void initialize(int keysize, SecureRandom random) { throw new UnsupportedOperationException("needs a KeyGenParameterSpec"); }
        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            this.spec = (KeyGenParameterSpec) params; this.random = random != null ? random : new SecureRandom();
        }
        @Override public KeyPair generateKeyPair() {
            if (spec == null) throw new IllegalStateException("not initialized");
            try {
                KeyPairGenerator jdk = KeyPairGenerator.getInstance("RSA");
                jdk.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048, random);
                KeyPair pair = jdk.generateKeyPair();
                // The pair is plain JDK RSA, so its private key can be exported, and the spec's
                // purposes, digests and authentication settings are never enforced; keys in the
                // Android keystore keep their private material inside it and are held to those
                // limits.
                ENTRIES.put(spec.getKeystoreAlias(), new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[]{selfSign(pair, spec)}));
                return pair;
            } catch (GeneralSecurityException | IOException e) {
                throw new ProviderException("key generation failed", e);
            }
        }
    }

    /** A real X.509 v3 certificate for the pair, self-signed with SHA256withRSA, carrying the spec's subject, serial and validity. */
    static X509Certificate selfSign(KeyPair pair, KeyGenParameterSpec spec) throws GeneralSecurityException, IOException {
        X500Name name = X500Name.getInstance(spec.getCertificateSubject().getEncoded());
        AlgorithmIdentifier sigAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V3TBSCertificateGenerator tbsGen = new V3TBSCertificateGenerator();
        tbsGen.setSerialNumber(new ASN1Integer(spec.getCertificateSerialNumber())); tbsGen.setSignature(sigAlg);
        tbsGen.setIssuer(name); tbsGen.setSubject(name);
        tbsGen.setStartDate(new Time(spec.getCertificateNotBefore())); tbsGen.setEndDate(new Time(spec.getCertificateNotAfter()));
        tbsGen.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
        TBSCertificate tbs = tbsGen.generateTBSCertificate();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pair.getPrivate()); signer.update(tbs.getEncoded(ASN1Encoding.DER));
        byte[] der = new DERSequence(new ASN1Encodable[]{tbs, sigAlg, new DERBitString(signer.sign())}).getEncoded(ASN1Encoding.DER);
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }
}
