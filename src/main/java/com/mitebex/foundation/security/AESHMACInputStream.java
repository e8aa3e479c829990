package com.mitebex.foundation.security;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Reads the plain text of content written by {@link AES}: an IV, the HMAC-SHA256 of the cipher
 * text, then the AES/CBC cipher text. The HMAC is checked once the whole content has been read;
 * {@link #isValid()} reports the result, and is false until then.
 */
public class AESHMACInputStream extends InputStream {
	static final int IV_LENGTH = 16;
	static final int MAC_LENGTH = 32;

	private final InputStream in;
	private final Cipher cipher;
	private final Mac mac;
	private final byte[] expectedMac = new byte[MAC_LENGTH];
	private byte[] buffer = new byte[0];
	private int position;
	private boolean done;
	private boolean valid;

	AESHMACInputStream(InputStream in, SecretKey key, SecretKey macKey) throws SymmetricCipherException {
		this.in = in;
		try {
			byte[] iv = new byte[IV_LENGTH];
			// readNBytes comes up short only at end of stream. A header shorter than IV plus MAC
			// sets done below, so the first read returns -1 and isValid stays false.
			boolean complete = in.readNBytes(iv, 0, IV_LENGTH) == IV_LENGTH
					&& in.readNBytes(expectedMac, 0, MAC_LENGTH) == MAC_LENGTH;
			cipher = Cipher.getInstance(AES.CIPHER_SPEC);
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
			mac = Mac.getInstance(AES.MAC_SPEC);
			mac.init(macKey);
			done = !complete;
		} catch (IOException | GeneralSecurityException e) {
			throw new SymmetricCipherException(e);
		}
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		// The mask maps the byte to 0..255, so a byte of 0xff is not mistaken for the
		// end-of-stream -1.
		return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		// A loop, because one chunk may give no plain text: cipher.update holds back input until a
		// whole block is in, and in.read may return 0.
		while (position == buffer.length) {
			if (done) {
				return -1;
			}
			fill();
		}
		int count = Math.min(len, buffer.length - position);
		System.arraycopy(buffer, position, b, off, count);
		position += count;
		return count;
	}

	private void fill() throws IOException {
		byte[] chunk = new byte[8192];
		int count = in.read(chunk);
		position = 0;
		if (count > 0) {
			// The MAC covers the cipher text as read, not the plain text.
			mac.update(chunk, 0, count);
			byte[] plain = cipher.update(chunk, 0, count);
			buffer = plain == null ? new byte[0] : plain;
		} else if (count == -1) {
			done = true;
			buffer = new byte[0];
			// The MAC is checked before doFinal, so padding is only looked at on content whose MAC
			// matched.
			valid = MessageDigest.isEqual(mac.doFinal(), expectedMac);
			if (valid) {
				try {
					buffer = cipher.doFinal();
				} catch (GeneralSecurityException e) {
					// A padding failure on matching content still counts as invalid, and the final
					// block is dropped.
					valid = false;
				}
			}
		} else {
			buffer = new byte[0];
		}
	}

	/**
	 * @return true once the whole content has been read and its HMAC matches
	 */
	public boolean isValid() {
		return valid;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
