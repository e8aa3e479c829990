package com.mitebex.foundation.security;

import java.io.InputStream;
import java.util.Properties;

/**
 * Symmetric encryption of strings, streams and properties files with a key held in a key store.
 */
public interface SymmetricCipher {

	/** Stores the properties, encrypted, in the file (overwritten if it exists). */
	void storeProperties(Properties props, String outFilePath) throws SymmetricCipherException;

	/** Stores the stream's content, encrypted, in the file (overwritten if it exists). */
	void store(InputStream inputStream, String outFilePath) throws SymmetricCipherException;

	/** @return the plain content of the encrypted file on disk, else of the class-path resource */
	InputStream load(String path) throws SymmetricCipherException;

	/** @return the plain content of the encrypted stream */
	InputStream load(InputStream in) throws SymmetricCipherException;

	/** @return the properties of the encrypted file on disk, else of the class-path resource */
	Properties loadProperties(String resourceName) throws SymmetricCipherException;

	/** @return the text of the Base64 encoded cipher text */
	String decrypt(String strToDecrypt) throws SymmetricCipherException;

	/** @return the cipher text of the text, Base64 encoded */
	String encrypt(String strToEncrypt) throws SymmetricCipherException;

	/** @return the alias of the key in the key store */
	String getKeyAlias();
}
