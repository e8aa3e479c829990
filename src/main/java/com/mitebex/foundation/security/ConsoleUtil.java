package com.mitebex.foundation.security;

import com.mitebex.foundation.exceptions.FoundationInvalidArgumentException;

/**
 * Command line of the encryption tools: <code>MODE [-p] IN_FILE OUT_FILE</code>, where MODE is one
 * of the tool's modes (encrypt, decrypt) and <code>-p</code> (or <code>--properties</code>) treats
 * the files as properties files.
 */
public final class ConsoleUtil {

	public enum Mode {
		ENCRYPT_FILE,
		ENCRYPT_PROPERTIES,
		DECRYPT_FILE,
		DECRYPT_PROPERTIES
	}

	/** One run of a tool: what to do, on which file, into which file. */
	public static class Operation {
		public final Mode mode;
		public final String inFile;
		public final String outFile;

		public Operation(Mode mode, String inFile, String outFile) {
			this.mode = mode;
			this.inFile = inFile;
			this.outFile = outFile;
		}

		@Override
		public String toString() {
			return mode + ": " + inFile + " -> " + outFile;
		}
	}

	private ConsoleUtil() {
	}

	/**
	 * @throws FoundationInvalidArgumentException if the arguments do not follow the command line
	 */
	public static Operation parseArguments(String[] supportedModes, String[] args) {
		// Three arguments are MODE IN OUT. Four are MODE, the option, then IN OUT.
		if (args == null || args.length < 3 || args.length > 4) {
			throw new FoundationInvalidArgumentException("Wrong number of arguments.");
		}
		// Matching ignores case, but only if the supported modes are given in lower case.
		String mode = args[0].toLowerCase();
		if (!java.util.Arrays.asList(supportedModes).contains(mode)) {
			throw new FoundationInvalidArgumentException("Unsupported mode: " + args[0]);
		}
		// The option is known only by the argument count. With four arguments, args[1] must be the
		// option.
		boolean properties = args.length == 4;
		if (properties && !args[1].equals("-p") && !args[1].equals("--properties")) {
			throw new FoundationInvalidArgumentException("Unknown option: " + args[1]);
		}
		// valueOf needs the mode to be encrypt or decrypt; any other supported mode throws
		// IllegalArgumentException. For example, "decrypt" with -p gives DECRYPT_PROPERTIES.
		Mode operationMode = Mode.valueOf(mode.toUpperCase() + (properties ? "_PROPERTIES" : "_FILE"));
		// The files are always the last two arguments.
		return new Operation(operationMode, args[args.length - 2], args[args.length - 1]);
	}

	/**
	 * Prints the error and the command line on the error stream.
	 */
	public static void usage(String[] supportedModes, Exception e) {
		System.err.println("Error: " + e.getMessage());
		System.err.println("Usage: {" + String.join("|", supportedModes) + "} [-p|--properties] IN_FILE OUT_FILE");
		System.err.println("  -p, --properties  the files are properties files");
	}
}
