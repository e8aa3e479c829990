package com.mitebex.foundation.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Symmetric encryption with AES (CBC, PKCS#5 padding) and an HMAC-SHA256 over the cipher text, so
 * that changed content, or content not encrypted with this key, is detected on decryption
 * ({@link TamperedOrInvalidException}). Encrypted content is: 16-byte IV, 32-byte HMAC, cipher text.
 */
public class AES extends AbstractSymmetricCipher {
	/**
	 * Each encryption gets a random IV, so equal plain text gives different output.
	 */
	static final String CIPHER_SPEC = "AES/CBC/PKCS5Padding";
	static final String MAC_SPEC = "HmacSHA256";
	private static final String KEY_ALIAS = "AES Cipher Key";
	/**
	 * 256 bits: the cipher key is 32 bytes.
	 */
	private static final int KEY_SIZE = 256;

	public AES() throws SymmetricCipherException {
		// Set before any key is read, since every cipher operation uses the key.
		setKeyStoreUtil(new KeyStoreUtil());
	}

	@Override
	public String getKeyAlias() {
		return KEY_ALIAS;
	}

	@Override
	protected int getKeySize() {
		return KEY_SIZE;
	}

	@Override
	protected String getKeyAlgorithm() {
		return "AES";
	}

	/** The HMAC key is derived from the cipher key, so that one key store entry serves both. */
	private SecretKey getMacKey() throws GeneralSecurityException, SymmetricCipherException {
		Mac derive = Mac.getInstance(MAC_SPEC);
		derive.init(new SecretKeySpec(getSecretKey().getEncoded(), MAC_SPEC));
		// The HMAC key is HMAC-SHA256 of "HMAC" under the cipher key: 32 bytes, different from the
		// cipher key but derived from the same key store entry.
		return new SecretKeySpec(derive.doFinal("HMAC".getBytes(StandardCharsets.US_ASCII)), MAC_SPEC);
	}

	private byte[] encryptBytes(byte[] plain) throws SymmetricCipherException {
		try {
			// Length taken from the reading stream so that writer and reader agree on where the
			// HMAC starts.
			byte[] iv = new byte[AESHMACInputStream.IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER_SPEC);
			cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(), new IvParameterSpec(iv));
			// PKCS#5 pads to the next multiple of 16: 5 bytes give 16, 16 bytes give 32.
			byte[] cipherText = cipher.doFinal(plain);
			Mac mac = Mac.getInstance(MAC_SPEC);
			mac.init(getMacKey());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// IV, HMAC, cipher text: AESHMACInputStream expects this order. A 5-byte text gives 16
			// + 32 + 16 = 64 bytes.
			out.write(iv);
			// The HMAC is computed over the cipher text.
			out.write(mac.doFinal(cipherText));
			out.write(cipherText);
			return out.toByteArray();
		} catch (GeneralSecurityException | IOException e) {
			throw new SymmetricCipherException(e);
		}
	}

	/** Reads the whole stream and throws unless its HMAC matches. */
	private byte[] decryptBytes(InputStream in) throws SymmetricCipherException {
		// Failures of load propagate as they are, outside the try.
		AESHMACInputStream plain = load(in);
		// Closed even when the check fails.
		try (InputStream closeMe = plain) {
			byte[] content = closeMe.readAllBytes();
			// Plain text is returned only after the whole stream has been read and checked.
			if (!plain.isValid()) {
				throw new TamperedOrInvalidException("The content was changed or not encrypted with this key.");
			}
			return content;
		} catch (IOException e) {
			throw new SymmetricCipherException(e);
		}
	}

	@Override
	public void store(InputStream inputStream, String outFilePath) throws SymmetricCipherException {
		try (OutputStream out = getFileOutputStream(outFilePath)) {
			// The whole input is read into memory; the caller keeps ownership of inputStream and
			// closes it.
			out.write(encryptBytes(inputStream.readAllBytes()));
		} catch (IOException e) {
			throw new SymmetricCipherException(e);
		}
	}

	@Override
	public void storeProperties(Properties props, String outFilePath) throws SymmetricCipherException {
		try {
			ByteArrayOutputStream plain = new ByteArrayOutputStream();
			// Properties.store writes ISO 8859-1 with escapes, which Properties.load reads back.
			props.store(plain, null);
			store(new ByteArrayInputStream(plain.toByteArray()), outFilePath);
		} catch (IOException e) {
			throw new SymmetricCipherException(e);
		}
	}

	@Override
	public AESHMACInputStream load(String path) throws SymmetricCipherException {
		try {
			// A file on disk is used first, then a class-path resource of that name.
			return load(getFileInputStream(path));
		} catch (FileNotFoundException e) {
			throw new SymmetricCipherException(e);
		}
	}

	@Override
	public AESHMACInputStream load(InputStream in) throws SymmetricCipherException {
		try {
			// The stream is not checked here; read it to the end and then ask isValid, as
			// decryptBytes does.
			return new AESHMACInputStream(in, getSecretKey(), getMacKey());
		} catch (GeneralSecurityException e) {
			throw new SymmetricCipherException(e);
		}
	}

	@Override
	public Properties loadProperties(String resourceName) throws SymmetricCipherException {
		try {
			return loadProperties(getFileInputStream(resourceName));
		} catch (FileNotFoundException e) {
			throw new SymmetricCipherException(e);
		}
	}

	/**
	 * @return the properties of the encrypted stream
	 * @throws TamperedOrInvalidException if the stream was changed or not encrypted with this key
	 */
	public Properties loadProperties(InputStream in) throws SymmetricCipherException {
		try {
			Properties props = new Properties();
			// Decrypted and checked before parsing, so tampered content never reaches
			// Properties.load.
			props.load(new ByteArrayInputStream(decryptBytes(in)));
			return props;
		} catch (IOException e) {
			throw new SymmetricCipherException(e);
		}
	}

	@Override
	public String encrypt(String strToEncrypt) throws SymmetricCipherException {
		// UTF-8 text, then Base64 of IV, HMAC and cipher text: a 5-byte text gives 88 characters.
		return Base64.encodeBase64String(encryptBytes(strToEncrypt.getBytes(StandardCharsets.UTF_8)));
	}

	@Override
	public String decrypt(String strToDecrypt) throws SymmetricCipherException {
		byte[] plain = decryptBytes(new ByteArrayInputStream(Base64.decodeBase64(strToDecrypt)));
		return new String(plain, StandardCharsets.UTF_8);
	}

	/**
	 * @return a stream on the file on disk, else on the class-path resource of that name
	 */
	public InputStream getFileInputStream(String path) throws FileNotFoundException {
		// A file on disk takes precedence over a class-path resource of the same name.
		if (new File(path).exists()) {
			return new FileInputStream(path);
		}
		// ClassLoader resource names take no leading '/'.
		InputStream in = getClass().getClassLoader().getResourceAsStream(path);
		if (in == null) {
			throw new FileNotFoundException(path);
		}
		return in;
	}

	/**
	 * @return a stream writing the file, replacing it if it exists
	 */
	public OutputStream getFileOutputStream(String path) throws FileNotFoundException {
		// The parent directory must exist, otherwise this throws FileNotFoundException.
		return new FileOutputStream(path);
	}
}
