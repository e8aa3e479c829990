/*
 * Encrypts and decrypts whole files or properties files with AES, either through static helpers or
 * from the command line. Each helper builds a fresh AES instance, so calls share no state.
 * Decryption reads through an AESHMACInputStream, whose integrity result is asked for only after
 * the stream has been read to the end. main turns the arguments into an operation and dispatches
 * on its mode.
 */
package com.mitebex.foundation.security;

import com.mitebex.foundation.exceptions.FoundationInvalidArgumentException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * Utility class for encrypting and decrypting files and properties files with AES,
 * usable from the command line.
 */
public class UniversalAES extends AES {
	private static final String[] SUPPORTED_MODES = {"encrypt", "decrypt"};

	public UniversalAES() throws SymmetricCipherException {
		super();
	}

	protected static void decryptPropertiesFile(String infile, String outfile) throws Exception {
		AES aes = new AES();
		Properties p = aes.loadProperties(infile);
		try (OutputStream out = aes.getFileOutputStream(outfile)) {
			p.store(out, null);
		}
	}

	public static void decryptFile(String infile, String outfile) throws Exception {
		AES aes = new AES();
		AESHMACInputStream hmacIn = aes.load(infile);
		try (InputStream inputStream = hmacIn; FileOutputStream outputStream = new FileOutputStream(outfile)) {
			IOUtils.copy(inputStream, outputStream);
		}
		// This check runs only after the copy has drained the stream, so the output file already
		// holds the decrypted bytes when the exception is thrown.
		if (!hmacIn.isValid()) {
			throw new TamperedOrInvalidException("The encrypted file appears to use an encryption " +
				"algorithm that has since been updated. " +
				"Run the APSecureClient utility using the 'migrate' option to re-encrypt this file using the updated algorithm.");
		}
	}

	public static AESHMACInputStream getDecryptedInputStream(String infile) throws SymmetricCipherException {
		return new AES().load(infile);
	}

	public static boolean hasValidHash(String infile) throws SymmetricCipherException {
		AESHMACInputStream is = getDecryptedInputStream(infile);
		try (InputStream closeMe = is) {
			byte[] buffer = new byte[1000];
			int bytesRead;
			/*
			 * The stream checks an HMAC of the content as it is read, so the whole content
			 * must be read before isValid() can report the result.
			 */
			do {
				bytesRead = closeMe.read(buffer);
			} while (bytesRead > -1);
		} catch (IOException ex) {
			throw new SymmetricCipherException(ex);
		}

		// This is reached only after the loop saw end of stream (-1) and the stream was closed, so
		// the hash result covers the whole file.
		return is.isValid();
	}

	protected static void encryptPropertiesFile(String infile, String outfile) throws Exception {
		AES aes = new AES();
		Properties p = new Properties();
		// The input is parsed as properties before it is encrypted, so its comments and key order
		// are not carried into the encrypted output.
		try (InputStream is = aes.getFileInputStream(infile)) {
			p.load(is);
			aes.storeProperties(p, outfile);
		}
	}

	public static void encryptFile(String infile, String outfile) throws Exception {
		AES aes = new AES();
		try (InputStream is = aes.getFileInputStream(infile)) {
			aes.store(is, outfile);
		}
	}

	public static void main(String[] args) {
		try {
			ConsoleUtil.Operation operation = ConsoleUtil.parseArguments(SUPPORTED_MODES, args);
			switch (operation.mode) {
				case ENCRYPT_FILE:
					encryptFile(operation.inFile, operation.outFile);
					break;
				case ENCRYPT_PROPERTIES:
					encryptPropertiesFile(operation.inFile, operation.outFile);
					break;
				case DECRYPT_FILE:
					decryptFile(operation.inFile, operation.outFile);
					break;
				case DECRYPT_PROPERTIES:
					decryptPropertiesFile(operation.inFile, operation.outFile);
					break;
				default:
					throw new FoundationInvalidArgumentException("Unsupported mode");
			}
			System.out.println(operation);
		} catch (Exception e) {
			// Any failure, including an unsupported mode, prints usage and exits with status -1.
			// Success falls through to exit status 0 after the operation is printed.
			ConsoleUtil.usage(SUPPORTED_MODES, e);
			System.exit(-1);
		}

		System.exit(0);
	}
}
