/*
 * Decrypts OpenPGP public-key encrypted bytes into text using a secret key ring loaded when the
 * bean initializes. Spring sets gpgEnabled and privateKeyFile and then calls afterPropertiesSet,
 * which registers the Bouncy Castle provider and reads the armored key file into keyRing; decrypt
 * relies on that order because it uses keyRing and the "BC" provider. decrypt finds the
 * encrypted-data list, picks the first packet whose key ID is in the ring, decrypts and
 * integrity-checks it, unwraps at most one compression layer, and reads the literal data as text.
 * With gpgEnabled false no key is loaded and decrypt refuses to run.
 */
package com.quabelor.consul;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.Security;
import java.util.Iterator;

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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * Takes in a PGP encrypted value and private key, and decrypts the value.
 * Private key password is assumed to be empty.
 */
public class PGPDecrypter implements InitializingBean {

  private static Logger logger = LoggerFactory.getLogger(PGPDecrypter.class);
  private String privateKeyFile;
  private boolean gpgEnabled;
  /**
   * Null until afterPropertiesSet runs with gpgEnabled true; decryptData looks secret keys up here
   * by key ID.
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
    // Returning early leaves keyRing null, which is why decrypt checks gpgEnabled first.
    if (!gpgEnabled) {
      logger.info("Skipping loading of private key. GPG is disabled in application.properties");
      return;
    }
    
    // get a secret key ring collection from our key ring file
    Security.addProvider(new BouncyCastleProvider());
    try {
      // ArmoredInputStream strips the ASCII armor, and PGPUtil.getDecoderStream then hands the
      // binary key packets to the collection.
      InputStream keyIn = new ArmoredInputStream(new BufferedInputStream(new FileInputStream(privateKeyFile)));
      keyRing = new PGPSecretKeyRingCollection(PGPUtil.getDecoderStream(keyIn), new JcaKeyFingerprintCalculator());
      logger.info("Successfully loaded private key file: " + privateKeyFile);
    } catch (IOException | PGPException e) {
      // Wrapping the checked exceptions makes bean creation fail at startup when the key file is
      // missing or unreadable.
      throw new RuntimeException("Error loading private key file: " + privateKeyFile, e);
    }
  }
  
  public boolean isGpgEnabled()
  {
    return gpgEnabled;
  }
  
  public void initialize() {
    // intentionally empty
  }

  public String decrypt(byte[] encryptedValue)
  {
    if (!gpgEnabled) {
      // Guards against a null keyRing when key loading was skipped.
      throw new RuntimeException("Cannot decrypt value. GPG needs to be enabled in the application.properties file.");
    }
    
    try {
      PGPEncryptedDataList encryptedDataList = extractEncryptedDataList(encryptedValue);
      
      // decrypt using private key
      InputStream clearTextStream = decryptData(encryptedDataList);
      
      JcaPGPObjectFactory clearTextFactory = new JcaPGPObjectFactory(clearTextStream);
      // The first object of the decrypted stream decides how the payload is unwrapped below.
      Object message = clearTextFactory.nextObject();
      
      //check message type: unwrap one level in case this is a compressed file
      if (message instanceof PGPCompressedData) {
        PGPCompressedData cData = (PGPCompressedData) message;
        JcaPGPObjectFactory pgpFact = new JcaPGPObjectFactory(cData.getDataStream());
        message = pgpFact.nextObject();
      }
 
      // Only literal data is accepted, so a signed message whose first object is a one-pass
      // signature list is rejected here.
      if (!(message instanceof PGPLiteralData)) {
        throw new RuntimeException("Could not decrypt message. It is not a simple PGP encrypted file.");
      }
      PGPLiteralData ld = (PGPLiteralData) message;
      // readStream decodes the literal bytes with the platform default charset, since its
      // InputStreamReader names none.
      return readStream(ld.getInputStream());
    }
    catch (PGPException | IOException e) {
      throw new RuntimeException("Error decrypting value", e);
    }
  }

  private String readStream(InputStream in) throws IOException
  {
    InputStreamReader reader = new InputStreamReader(in);
    char[] buffer = new char[100];
    StringBuilder msg = new StringBuilder();
    // Reads up to 100 chars at a time and appends only the count actually read, until read returns
    // -1.
    for (int read = reader.read(buffer); read > -1; read = reader.read(buffer)) {
      msg.append(buffer, 0, read);
    }
    reader.close();
    return msg.toString();

  }

  private InputStream decryptData(PGPEncryptedDataList encryptedDataList) throws PGPException {
    PGPPublicKeyEncryptedData encryptedData = null;
    PGPPrivateKey privateKey = null;
    // the iterator holds the encrypted data objects
    Iterator<?> encryptedDataIter = encryptedDataList.getEncryptedDataObjects();
    // use the first packet whose key is in the key ring
    while (privateKey == null && encryptedDataIter.hasNext()) {
      encryptedData = (PGPPublicKeyEncryptedData) encryptedDataIter.next();
      // find the secret key
      PGPSecretKey encryptedKey = keyRing.getSecretKey(encryptedData.getKeyID());
      // Packets addressed to recipients whose keys are not in the ring are skipped.
      if (encryptedKey == null) {
        continue;
      }
      // Uses the Bouncy Castle provider registered in afterPropertiesSet to unlock the secret key.
      privateKey = encryptedKey.extractPrivateKey(new JcePBESecretKeyDecryptorBuilder().setProvider("BC").build("".toCharArray()));
    }

    // Reached when no packet in the list matched a key in the ring.
    if (privateKey == null) {
      throw new IllegalArgumentException(
          "Secret key could not be used to decrypt message. The most likely "
              + " reason is that it doesn't match the public key used for encryption.");
    }
    // else return the input stream of the (compressed) message data
    if (!encryptedData.isIntegrityProtected()) {
      throw new PGPException("Message is not integrity protected.");
    }
    try {
      // The whole plaintext is read into memory first because verify can only check the integrity
      // data after the stream has been fully consumed; the plaintext is returned only if that
      // check passes.
      byte[] clearData = Streams.readAll(encryptedData.getDataStream(
          new JcePublicKeyDataDecryptorFactoryBuilder().setProvider("BC").build(privateKey)));
      if (!encryptedData.verify()) {
        throw new PGPException("Message failed integrity check.");
      }
      return new ByteArrayInputStream(clearData);
    } catch (IOException e) {
      throw new PGPException("Error reading decrypted data", e);
    }
  }

  private PGPEncryptedDataList extractEncryptedDataList(byte[] encryptedValue) throws IOException {
    JcaPGPObjectFactory pgpF = new JcaPGPObjectFactory(new ByteArrayInputStream(encryptedValue));
    PGPEncryptedDataList encryptedDataList;
    // Reading one object first lets a leading marker packet be skipped.
    Object firstPacket = pgpF.nextObject();
    //the first object might be a PGP marker packet 
    if (firstPacket instanceof PGPEncryptedDataList) {
      encryptedDataList = (PGPEncryptedDataList) firstPacket;
    } else {
      // if the first object is a marker packet .. take the next one
      encryptedDataList = (PGPEncryptedDataList) pgpF.nextObject();
    }
    return encryptedDataList;
  }
}
