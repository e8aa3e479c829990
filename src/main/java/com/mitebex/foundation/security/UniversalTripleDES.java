package com.mitebex.foundation.security;

import com.mitebex.foundation.exceptions.FoundationInvalidArgumentException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * Utility class for encrypting and decrypting files and properties files with TripleDES
 * under the universal key alias, usable from the command line.
 */
public class UniversalTripleDES extends TripleDES {
	private static final String[] SUPPORTED_MODES = {"encrypt", "decrypt"};
	private static final String KEY_ALIAS = "APUniversal TripleDES Cipher Key";

	public UniversalTripleDES() throws SymmetricCipherException {
		super();
		// Replaces the TripleDES default alias after super() has set it and before initialize()
		// loads the key, so the universal key is used.
		this.setKeyAlias(KEY_ALIAS);
	}

	/**
	 * Every static helper calls this right after construction, before any cipher use.
	 */
	public void initialize() throws SymmetricCipherException {
		loadKey();
	}

	/**
	 * Decrypts the provided properties file to the specified output file.
	 * The output file will be overwritten if it already exists.
	 *
	 * @param infile
	 * @param outfile
	 * @throws Exception
	 */
	protected static void decrypt(String infile, String outfile) throws Exception {
		UniversalTripleDES cipher = new UniversalTripleDES();
		cipher.initialize();
		Properties props = cipher.loadProperties(infile);

		// The decrypted properties are written to outfile in plain text.
		props.store(new FileOutputStream(outfile), null);
	}

	/**
	 * Decrypts the provided input file to the specified output file.
	 * The output file will be overwritten if it already exists.
	 *
	 * @param inputFile
	 * @param outputFile
	 * @throws Exception
	 */
	public static void decryptFile(String inputFile, String outputFile) throws Exception {
		UniversalTripleDES cipher = new UniversalTripleDES();
		cipher.initialize();
		// Both the decrypting stream and the output file are closed here, in reverse order.
		try(InputStream inputStream = cipher.load(inputFile);
			FileOutputStream outputStream = new FileOutputStream(outputFile)) {
			IOUtils.copy(inputStream, outputStream);
		}
	}

	/**
	 * Decrypts the provided input file and returns a handle to read the result.
	 *
	 * @param inputFile
	 * @return InputStream
	 * @throws SymmetricCipherException
	 */
	public static InputStream getDecryptedInputStream(String inputFile) throws SymmetricCipherException {
		UniversalTripleDES cipher = new UniversalTripleDES();
		cipher.initialize();
		return cipher.load(inputFile);
	}

	/**
	 * Encrypts the provided properties file to the specified output file.
	 * The output file will be overwritten if it already exists.
	 *
	 * @param inputFile
	 * @param outputFile
	 * @throws Exception
	 */
	protected static void encryptFile(String inputFile, String outputFile) throws Exception {
		UniversalTripleDES cipher = new UniversalTripleDES();
		cipher.initialize();
		Properties props = new Properties();
		// The input is parsed as properties and rewritten by store(). The encrypted content is
		// therefore the parsed entries plus a date comment line, not the original bytes.
		props.load(new FileInputStream(inputFile));
		cipher.storeProperties(props, outputFile);
	}

	/**
	 * Encrypts the provided input stream to the specified output file.
	 * The output file will be overwritten if it already exists.
	 *
	 * @param inputStream
	 * @param outputFile
	 * @throws Exception
	 */
	public static void encrypt(InputStream inputStream, String outputFile) throws Exception {
		UniversalTripleDES cipher = new UniversalTripleDES();
		cipher.initialize();
		cipher.store(inputStream, outputFile);
	}

	public static void main(String[] args) {
		try {
			ConsoleUtil.Operation operation = ConsoleUtil.parseArguments(SUPPORTED_MODES, args);
			switch (operation.mode) {
				case ENCRYPT_FILE:
					// ENCRYPT_FILE copies the raw bytes through encrypt(). ENCRYPT_PROPERTIES
					// below goes through encryptFile(), which parses the input as properties.
					encrypt(new FileInputStream(new File(operation.inFile)), operation.outFile);
					break;
				case ENCRYPT_PROPERTIES:
					encryptFile(operation.inFile, operation.outFile);
					break;
				case DECRYPT_FILE:
					decryptFile(operation.inFile, operation.outFile);
					break;
				case DECRYPT_PROPERTIES:
					decrypt(operation.inFile, operation.outFile);
					break;
				default:
					throw new FoundationInvalidArgumentException("Unsupported mode");
			}
			System.out.println(operation);
		} catch (Exception e) {
			ConsoleUtil.usage(SUPPORTED_MODES, e);
			System.exit(-1);
		}

		System.exit(0);
	}
}
