package com.mitebex.foundation.io;

import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;

/**
 * An output stream that keeps a CRC-32 of the bytes written through it.
 */
public class CrcOutputStream extends CheckedOutputStream {

	public CrcOutputStream(OutputStream out) {
		super(out, new CRC32());
	}

	/**
	 * @return the CRC-32 of the bytes written so far
	 */
	public long getCrc() {
		// Runs over every byte written since construction; the value fits in 32 bits.
		return getChecksum().getValue();
	}
}
