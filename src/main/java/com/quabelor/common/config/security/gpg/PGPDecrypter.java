/*
 * Decrypts PGP-encrypted byte arrays into text using a secret key ring read from an ASCII-armored
 * file. As a Spring InitializingBean it loads the ring once in afterPropertiesSet, and decrypt
 * then relies on that ring: it parses the encrypted data list, finds a packet whose key ID is in
 * the ring, decrypts and integrity-checks it, unwraps one level of compression and reads the
 * literal data as a string. When GPG is disabled no ring is loaded.
 */
package com.quabelor.common.config.security.gpg;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.Security;
import java.util.Iterator;

import lombok.extern.slf4j.Slf4j;

import org.bouncycastle.bcpg.ArmoredInputStream;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyDataDecryptorFactoryBuilder;
import org.bouncycastle.util.io.Streams;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;

@Slf4j
public class PGPDecrypter implements InitializingBean {

    /**
     * Path of the armored secret key file; the setters below let the bean be configured without
     * property injection.
     */
    @Value("${gpg.private_key.file:/etc/gpg_private_key}")
    private String privateKeyFile;

    @Value("${gpg.enabled:true}")
    private boolean gpgEnabled;

    /**
     * Set only by afterPropertiesSet when gpgEnabled is true; decryptData reads it for every key
     * lookup.
     */
    private PGPSecretKeyRingCollection keyRing;

    public void setGpgEnabled(boolean gpgEnabled) {
        this.gpgEnabled = gpgEnabled;
    }

    public void setPrivateKeyFile(String privateKeyFile) {
        this.privateKeyFile = privateKeyFile;
    }

    @Override
    public void afterPropertiesSet() {
        if (!gpgEnabled) {
            log.info("Skipping loading of private key. GPG is disabled in application.properties");
            return;
        }

        // Registers the Bouncy Castle provider so the "BC" provider name used by the decryptor
        // builders in decryptData resolves.
        Security.addProvider(new BouncyCastleProvider());
        try (FileInputStream fis = new FileInputStream(privateKeyFile);
             BufferedInputStream bis = new BufferedInputStream(fis);
             InputStream keyIn = new ArmoredInputStream(bis)) {
            // The armor is stripped by ArmoredInputStream and getDecoderStream; any read or parse
            // failure stops bean initialization with a RuntimeException naming the file.
            keyRing = new PGPSecretKeyRingCollection(PGPUtil.getDecoderStream(keyIn), new JcaKeyFingerprintCalculator());
        } catch (IOException | PGPException e) {
            throw new RuntimeException("Error loading private key file: " + privateKeyFile, e);
        }
        log.info("Successfully loaded private key file: " + privateKeyFile);
    }

    /**
     * PGP and I/O errors are wrapped in RuntimeException, but the IllegalArgumentException thrown
     * by decryptData for an unmatched key propagates as it is.
     */
    public String decrypt(byte[] encryptedValue) {
        try {
            final PGPEncryptedDataList encryptedDataList = extractEncryptedDataList(encryptedValue);
            final InputStream clearTextStream = decryptData(encryptedDataList);
            final JcaPGPObjectFactory clearTextFactory = new JcaPGPObjectFactory(clearTextStream);
            Object message = clearTextFactory.nextObject();

            // Only one compression layer is unwrapped; the object after it must be literal data,
            // otherwise the call fails.
            if (message instanceof PGPCompressedData) {
                PGPCompressedData cData = (PGPCompressedData) message;
                final JcaPGPObjectFactory pgpFact = new JcaPGPObjectFactory(cData.getDataStream());
                message = pgpFact.nextObject();
            }

            if (message instanceof PGPLiteralData) {
                PGPLiteralData ld = (PGPLiteralData) message;
                return readStream(ld.getInputStream());
            } else {
                throw new RuntimeException("Could not decrypt message. It is not a simple PGP encrypted file.");
            }
        } catch (PGPException | IOException e) {
            throw new RuntimeException("Error decrypting value", e);
        }
    }

    private String readStream(InputStream in) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(in)) {
            char[] buffer = new char[100];
            StringBuilder msg = new StringBuilder();

            int read;
            // Reads 100 chars at a time until read returns -1; the reader decodes with the
            // platform default charset.
            for (read = reader.read(buffer); read > -1; read = reader.read(buffer)) {
                msg.append(buffer, 0, read);
            }

            return msg.toString();
        }
    }

    private InputStream decryptData(PGPEncryptedDataList encryptedDataList) throws PGPException {
        PGPPrivateKey privateKey = null;
        PGPPublicKeyEncryptedData firstDecipherablePacket = null;

        Iterator<?> encryptedDataIter = encryptedDataList.getEncryptedDataObjects();
        // Stops at the first packet whose key ID has a matching secret key in the ring, so
        // firstDecipherablePacket ends as that packet; packets for keys not held are skipped. For
        // example, a message encrypted to keys A and B decrypts with B when only B is in the ring.
        while (privateKey == null && encryptedDataIter.hasNext()) {
            firstDecipherablePacket = (PGPPublicKeyEncryptedData) encryptedDataIter.next();
            final PGPSecretKey encryptedKey = keyRing.getSecretKey(firstDecipherablePacket.getKeyID());
            if (encryptedKey == null) {
                continue;
            }

            // The secret key is unlocked with an empty passphrase
            privateKey = encryptedKey.extractPrivateKey(new JcePBESecretKeyDecryptorBuilder().setProvider("BC").build(new char[0]));
        }

        if (privateKey == null) {
            throw new IllegalArgumentException("Secret key could not be used to decrypt message. The most likely " +
                    " reason is that it doesn't match the public key used for encryption.");
        }

        // Messages without a modification detection code are rejected before any decryption
        // happens.
        if (!firstDecipherablePacket.isIntegrityProtected()) {
            throw new PGPException("Message is not integrity protected.");
        }

        try {
            // The whole plaintext is read into memory first because verify can only check the
            // integrity code after the data stream has been fully consumed.
            final byte[] clearData = Streams.readAll(firstDecipherablePacket.getDataStream(
                    new JcePublicKeyDataDecryptorFactoryBuilder().setProvider("BC").build(privateKey)));
            if (!firstDecipherablePacket.verify()) {
                throw new PGPException("Message failed integrity check.");
            }
            return new ByteArrayInputStream(clearData);
        } catch (IOException e) {
            throw new PGPException("Error reading decrypted data", e);
        }
    }

    /**
     * Returns the first object if it is an encrypted data list, otherwise the second; no further
     * packets are examined.
     */
    private PGPEncryptedDataList extractEncryptedDataList(byte[] encryptedValue) throws IOException {
        final PGPEncryptedDataList encryptedDataList;
        final JcaPGPObjectFactory pgpF = new JcaPGPObjectFactory(new ByteArrayInputStream(encryptedValue));
        final Object firstPacket = pgpF.nextObject();
        // If another packet comes first, the encrypted data list is the next one
        if (firstPacket instanceof PGPEncryptedDataList) {
            encryptedDataList = (PGPEncryptedDataList) firstPacket;
        } else {
            encryptedDataList = (PGPEncryptedDataList) pgpF.nextObject();
        }
        return encryptedDataList;
    }
}
