/*
 * Stand-in for the device's Android keystore (the "AndroidKeyStore" JCA provider, not part of the
 * app), which the JVM lacks. It serves what lock_screen.manage.AuthManager calls: KeyStore
 * "AndroidKeyStore" (load, containsAlias, getCertificate, getKey, deleteEntry) and KeyPairGenerator
 * "RSA" initialised with a KeyGenParameterSpec, which makes a real RSA key pair (JDK) and keeps it
 * under the spec's alias. As on a device, the private key never leaves the store: getKey hands out
 * a handle that only this provider's Cipher "RSA/ECB/OAEPWithSHA-256AndMGF1Padding" accepts (for
 * decryption), with the keystore's defaults (OAEP SHA-256, MGF1 SHA-1). The entries live in memory
 * for the process; the user-authentication requirement of the spec is not enforced here.
 */
package standin.keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * Keeps generated key pairs in one static map by alias, which Store, RsaGenerator and
 * OaepDecryptCipher all share, so every KeyStore instance sees the same entries until install
 * clears them. A pair appears only after KeyPairGenerator "RSA" is initialised with a
 * KeyGenParameterSpec and generateKeyPair runs. Store then wraps the pair's public key in a
 * minimal certificate and its private key in StoredPrivateKey. OaepDecryptCipher unwraps that
 * StoredPrivateKey to decrypt through SunJCE.
 */
public final class AndroidKeyStore extends Provider {
    public static final String NAME = "AndroidKeyStore";
    private static final int RSA_KEY_SIZE = 2048;
    private static final String OAEP = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";

    /** The device's key entries by alias. */
    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    private static final class Entry {
        final KeyPair keyPair;
        final Date created = new Date();

        Entry(KeyPair keyPair) {
            this.keyPair = keyPair;
        }
    }

    public AndroidKeyStore() {
        super(NAME, "1.0", "Android keystore stand-in");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
        put("Cipher." + OAEP, OaepDecryptCipher.class.getName());
        put("Cipher." + OAEP + " SupportedKeyClasses", StoredPrivateKey.class.getName());
    }

    /**
     * Registers the provider and forgets every key, as on a fresh device. A provider left by an
     * earlier Robolectric sandbox (another class loader) is replaced.
     */
    public static void install() {
        ENTRIES.clear();
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStore());
    }

    /** A certificate that only carries the public key of an entry. */
    static final class PublicKeyCertificate extends Certificate {
        private final PublicKey publicKey;

        PublicKeyCertificate(PublicKey publicKey) {
            super("X.509");
            this.publicKey = publicKey;
        }

        @Override
        public byte[] getEncoded() {
            return publicKey.getEncoded();
        }

        /**
         * Both verify methods always throw in this stub, while a certificate from the Android
         * keystore is a real X.509 certificate that can be verified.
         */
        @Override
        public void verify(PublicKey key) {
            throw new UnsupportedOperationException("stand-in certificate");
        }

        @Override
        public void verify(PublicKey key, String sigProvider) {
            throw new UnsupportedOperationException("stand-in certificate");
        }

        @Override
        public String toString() {
            return "PublicKeyCertificate[" + publicKey.getAlgorithm() + "]";
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }
    }

    /** Handle of a private key that stays in the store: it has no encoding to export. */
    public static final class StoredPrivateKey implements PrivateKey {
        private final PrivateKey material;

        StoredPrivateKey(PrivateKey material) {
            this.material = material;
        }

        @Override
        public String getAlgorithm() {
            return material.getAlgorithm();
        }

        @Override
        public String getFormat() {
            return null;
        }

        @Override
        public byte[] getEncoded() {
            return null;
        }
    }

    /** Decrypts with a stored private key inside the keystore, as the device's keystore cipher does. */
    public static final class OaepDecryptCipher extends CipherSpi {
        private Cipher inside;

        @Override
        protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
            if (!"ECB".equalsIgnoreCase(mode)) throw new NoSuchAlgorithmException(mode);
        }

        @Override
        protected void engineSetPadding(String padding) throws NoSuchPaddingException {
            if (!"OAEPWithSHA-256AndMGF1Padding".equalsIgnoreCase(padding)) throw new NoSuchPaddingException(padding);
        }

        @Override
        protected int engineGetBlockSize() {
            return 0;
        }

        @Override
        protected int engineGetOutputSize(int inputLen) {
            return inside.getOutputSize(inputLen);
        }

        @Override
        protected byte[] engineGetIV() {
            return null;
        }

        @Override
        protected AlgorithmParameters engineGetParameters() {
            return null;
        }

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            if (opmode != Cipher.DECRYPT_MODE || !(key instanceof StoredPrivateKey)) {
                throw new InvalidKeyException("only decryption with a key of this keystore");
            }
            try {
                inside = Cipher.getInstance("RSA/ECB/OAEPPadding", "SunJCE");
                inside.init(Cipher.DECRYPT_MODE, ((StoredPrivateKey) key).material, new OAEPParameterSpec(
                        "SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT), random);
            } catch (GeneralSecurityException e) {
                throw new InvalidKeyException(e);
            }
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            // Any parameter spec is refused in this stub, while the Android keystore cipher also
            // accepts an OAEPParameterSpec that matches its digest and uses MGF1 with SHA-1.
            if (params != null) throw new InvalidAlgorithmParameterException("the keystore's defaults only");
            engineInit(opmode, key, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            if (params != null) throw new InvalidAlgorithmParameterException("the keystore's defaults only");
            engineInit(opmode, key, random);
        }

        @Override
        protected byte[] engineUpdate(byte[] input, int offset, int len) {
            return inside.update(input, offset, len);
        }

        @Override
        protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outputOffset)
                throws javax.crypto.ShortBufferException {
            return inside.update(input, offset, len, output, outputOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int offset, int len)
                throws IllegalBlockSizeException, BadPaddingException {
            return inside.doFinal(input, offset, len);
        }

        @Override
        protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outputOffset)
                throws javax.crypto.ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            return inside.doFinal(input, offset, len, output, outputOffset);
        }
    }

    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        private String alias;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("the keystore needs a KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            }
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        public KeyPair generateKeyPair() {
            if (alias == null) throw new IllegalStateException("not initialized");
            try {
                KeyPairGenerator jdk = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                // The key size here is always 2048, whatever the spec sets, while the Android
                // keystore generates a key of the spec's getKeySize.
                jdk.initialize(RSA_KEY_SIZE);
                KeyPair pair = jdk.generateKeyPair();
                ENTRIES.put(alias, new Entry(pair));
                // This returns the JDK pair, whose private key has an exportable encoding, while
                // the Android keystore's generateKeyPair already gives a private key that stays in
                // the store, as getKey does here.
                return pair;
            } catch (NoSuchAlgorithmException | java.security.NoSuchProviderException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : new StoredPrivateKey(entry.keyPair.getPrivate());
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[]{certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : new PublicKeyCertificate(entry.keyPair.getPublic());
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.created;
        }

        /**
         * Importing a key is refused in this stub, while the Android keystore accepts a key given
         * through KeyStore.setEntry with a KeyProtection.
         */
        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are made by the KeyPairGenerator");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are made by the KeyPairGenerator");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("keys are made by the KeyPairGenerator");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Entry> e : ENTRIES.entrySet()) {
                if (e.getValue().keyPair.getPublic().equals(cert.getPublicKey())) return e.getKey();
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the device keystore is not exported");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // The device keystore is always loaded; AuthManager calls load(null).
        }
    }
}
