package com.mitebex.foundation.security;

import com.mitebex.foundation.log.FormattedLogging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

/**
 * Extension of the AbstractSymmetricCipher class for implementing symmetric encryption using the
 * Triple-DES (3-DES) algorithm.
 *
 */
public class TripleDES extends AbstractSymmetricCipher {
	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(TripleDES.class);
	/**
	 * No mode or padding is named, so the provider's defaults for DESede apply. Data must be
	 * decrypted under the same defaults and key it was encrypted with.
	 */
	private static final String CIPHER_SPEC = "DESede";
	private static final String DEFAULT_KEY_ALIAS = "TripleDES Cipher Key";
	private static final int DEFAULT_KEY_SIZE = 112;


	private String keyAlias;
	private int keySize;

	/**
	 * Constructs an instance of the TripleDES class.
	 *
	 * @throws SymmetricCipherException
	 */
	public TripleDES() throws SymmetricCipherException {
		// Only the alias, size and key store helper are set; no key is loaded here.
		// UniversalTripleDES changes the alias after this and then calls loadKey().
		setKeyAlias(DEFAULT_KEY_ALIAS);
		setKeySize(DEFAULT_KEY_SIZE);
		setKeyStoreUtil(new KeyStoreUtil());
	}

	/**
	 * Stores the provided key-value pairs in the specified properties file.
	 * The provided output file will be overwritten if it already exists.
	 * The file will be encrypted on disk.
	 * <p>
	 * The file may later be loaded with {@link #loadProperties(String) loadProperties.}
	 *
	 * @param props
	 * @param outFilePath
	 * @throws SymmetricCipherException
	 */
	@Override
	public void storeProperties(Properties props, String outFilePath) throws SymmetricCipherException {
		try {
			// Each call gets a fresh Cipher, because a Cipher holds state between init and doFinal
			// and calls on this object must not share it.
			Cipher cipher = Cipher.getInstance(CIPHER_SPEC);
			cipher.init(Cipher.ENCRYPT_MODE, getSecretKey());

			FileOutputStream out = new FileOutputStream(outFilePath);
			CipherOutputStream cout = new CipherOutputStream(out, cipher);

			props.store(cout, null);
			// Closing the CipherOutputStream finishes the cipher, writing the last padded block,
			// and closes the file. The output is incomplete until then.
			cout.close();
		} catch (Exception e) {
			throw new SymmetricCipherException(e);
		}
	}

	/**
	 * Stores the provided stream on disk, encrypted.
	 * The provided output file will be overwritten if it already exists.
	 * The file will be encrypted on disk.
	 *
	 * This method copies bytes from a source InputStream to an output file.
	 *
	 * <p>
	 * The file may later be loaded with {@link #load(String) load.}
	 *
	 * @param inputStream
	 * @param outFilePath
	 * @throws SymmetricCipherException
	 */
	@Override
	public void store(InputStream inputStream, String outFilePath) throws SymmetricCipherException {
		try {
			Cipher cipher = Cipher.getInstance(CIPHER_SPEC);
			cipher.init(Cipher.ENCRYPT_MODE, getSecretKey());

			FileOutputStream out = new FileOutputStream(outFilePath);
			CipherOutputStream cout = new CipherOutputStream(out, cipher);

			// IOUtils.copy does not close inputStream; the caller owns it.
			IOUtils.copy(inputStream, cout);
			cout.close();
		} catch (Exception e) {
			throw new SymmetricCipherException(e);
		}
	}

	/**
	 * Opens the specified file and returns a stream to read through the plain text content.
	 * The file may be in any location on disk (relative to the current context); otherwise it is
	 * looked up as a class loader resource.
	 *
	 * @param path
	 * @return InputStream
	 * @throws SymmetricCipherException if the file cannot be opened or the cipher cannot be initialized.
	 */
	@Override
	public InputStream load(String path) throws SymmetricCipherException {
		try {
			InputStream in;
			// A file on disk wins over a classpath resource with the same path.
			if (new File(path).exists()) {
				in = new FileInputStream(path);
			} else {
				in = this.getClass().getClassLoader().getResourceAsStream(path);
			}
			return load(in);
		} catch (FileNotFoundException ex) {
			throw new SymmetricCipherException(ex);
		}
	}

	/**
	 * Returns a reference to a stream to read through the plain text content
	 * provided by the given InputStream.
	 *
	 * @param in
	 * @return InputStream
	 * @throws SymmetricCipherException if the cipher cannot be initialized.
	 */
	@Override
	public InputStream load(InputStream in) throws SymmetricCipherException {
		try {
			Cipher cipher = Cipher.getInstance(CIPHER_SPEC);
			cipher.init(Cipher.DECRYPT_MODE, getSecretKey());

			// No bytes are read yet. Data is decrypted as the caller reads, and closing the
			// returned stream closes in.
			return new CipherInputStream(in, cipher);
		} catch (Exception e) {
			throw new SymmetricCipherException(e);
		}
	}

	/**
	 * Loads and returns the contents of the specified file as a {@link java.util.Properties Properties}
	 * object. The file is decrypted as it is loaded.
	 * The file may be in any location on disk (relative to the current context).
	 *
	 * @param resourceName
	 * @return Properties
	 * @throws SymmetricCipherException if the specified file does not exist, the resource loaded by
	 * this class loader cannot be found, or a generic IOException occurs.
	 */
	@Override
	public Properties loadProperties(String resourceName) throws SymmetricCipherException {
		try {
			Cipher cipher = Cipher.getInstance(CIPHER_SPEC);
			cipher.init(Cipher.DECRYPT_MODE, getSecretKey());

			InputStream in;
			if (new File(resourceName).exists()) {
				in = new FileInputStream(resourceName);
			} else {
				in = this.getClass().getClassLoader().getResourceAsStream(resourceName);
				// A missing resource is only logged here. The null stream fails once props.load
				// reads it, and that failure is rethrown as SymmetricCipherException.
				if (in == null) LOGGER.error("Resource " + resourceName + " was not found");
			}
			CipherInputStream cin = new CipherInputStream(in, cipher);

			Properties props = new Properties();
			props.load(cin);
			cin.close();
			return props;
		} catch (Exception e) {
			throw new SymmetricCipherException(e);
		}
	}

	/**
	 * Decrypts the provided Base64 encoded input string and returns the result.
	 *
	 * @param strToDecrypt
	 * @return String
	 * @throws SymmetricCipherException
	 */
	@Override
	public String decrypt(String strToDecrypt) throws SymmetricCipherException {
		try {
			Cipher cipher = Cipher.getInstance(CIPHER_SPEC);
			cipher.init(Cipher.DECRYPT_MODE, getSecretKey());

			byte[] encryptedData = Base64.decodeBase64(strToDecrypt.getBytes());
			byte[] unencryptedData = cipher.doFinal(encryptedData);

			return new String(unencryptedData);
		} catch (Exception e) {
			throw new SymmetricCipherException(e);
		}
	}

	/**
	 * Encrypts the provided input string and returns the result, Base64 encoded.
	 *
	 * @param strToEncrypt
	 * @return String
	 * @throws SymmetricCipherException
	 */
	@Override
	public String encrypt(String strToEncrypt) throws SymmetricCipherException {
		try {
			Cipher cipher = Cipher.getInstance(CIPHER_SPEC);
			cipher.init(Cipher.ENCRYPT_MODE, getSecretKey());

			// getBytes() here and new String() in decrypt use the platform default charset, so
			// non-ASCII text round-trips only when both sides run under the same default.
			byte[] unencryptedData = strToEncrypt.getBytes();
			byte[] encryptedData = cipher.doFinal(unencryptedData);

			// With the default padding, a 5-byte string becomes one 8-byte block, which Base64
			// encodes as 12 characters.
			return new String(Base64.encodeBase64(encryptedData));
		} catch (Exception e) {
			throw new SymmetricCipherException(e);
		}
	}

	/**
	 * Protected so subclasses can swap the key alias after this constructor has set the default.
	 */
	protected void setKeyAlias(String keyAlias) {
		this.keyAlias = keyAlias;
	}

	protected int getKeySize() {
		return keySize;
	}

	protected void setKeySize(int keySize) {
		this.keySize = keySize;
	}

	@Override
	public String getKeyAlias() {
		return keyAlias;
	}
}
