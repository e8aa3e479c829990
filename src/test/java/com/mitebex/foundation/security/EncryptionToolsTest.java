/*
 * Checks the UniversalAES and UniversalTripleDES command-line tools and their file and properties
 * encryption, all against one key store file in a temporary directory. keyStoreInTempDir runs
 * first and points the key store property at that file for this JVM; run passes the same property
 * to each child JVM, so in-process and child-process calls share keys. Files are named relative to
 * that directory.
 */
package com.mitebex.foundation.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quabelor.epic.util.PropertiesLoader;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class EncryptionToolsTest {
	/**
	 * Static, so one directory serves every test of the class.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void keyStoreInTempDir() throws Exception {
		System.setProperty(KeyStoreUtil.KEYSTORE_PROPERTY, dir.resolve("keystore.p12").toString());
		Files.writeString(dir.resolve("plain.txt"), "some text\nof two lines\n");
		Files.writeString(dir.resolve("app.properties"), "jdbc_url=jdbc:postgresql://127.0.0.1/test\nws_user=me\n");
	}

	@AfterAll
	static void defaultKeyStore() {
		System.clearProperty(KeyStoreUtil.KEYSTORE_PROPERTY);
	}

	/** Runs the tool's main in its own JVM, on the same key store, and returns its exit code. */
	private static int run(Class<?> tool, String... args) throws Exception {
		// The child uses the same java binary and class path as this test JVM.
		List<String> command = new ArrayList<>(Arrays.asList(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-D" + KeyStoreUtil.KEYSTORE_PROPERTY + "=" + dir.resolve("keystore.p12"),
				"-cp", System.getProperty("java.class.path"), tool.getName()));
		command.addAll(Arrays.asList(args));
		// The working directory makes relative file names resolve in the temp directory; both
		// output streams go to a log file named after the tool.
		return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve(tool.getSimpleName() + ".log").toFile()).start().waitFor();
	}

	private static Properties properties(String file) throws Exception {
		Properties props = new Properties();
		try (InputStream in = Files.newInputStream(dir.resolve(file))) {
			props.load(in);
		}
		return props;
	}

	@ParameterizedTest
	@ValueSource(classes = {UniversalAES.class, UniversalTripleDES.class})
	void fourModesRoundTrip(Class<?> tool) throws Exception {
		String name = tool.getSimpleName();
		assertEquals(0, run(tool, "encrypt", "plain.txt", name + ".enc"));
		// Read as ISO-8859-1 so any byte maps to one character; the ciphertext must not show the
		// plain text.
		assertFalse(Files.readString(dir.resolve(name + ".enc"), StandardCharsets.ISO_8859_1).contains("some text"));
		assertEquals(0, run(tool, "decrypt", name + ".enc", name + ".txt"));
		assertArrayEquals(Files.readAllBytes(dir.resolve("plain.txt")), Files.readAllBytes(dir.resolve(name + ".txt")));

		// The short -p and the long --properties option both select properties mode; the loaded
		// Properties are compared, not the bytes.
		assertEquals(0, run(tool, "encrypt", "-p", "app.properties", name + "-props.enc"));
		assertEquals(0, run(tool, "decrypt", "--properties", name + "-props.enc", name + ".properties"));
		assertEquals(properties("app.properties"), properties(name + ".properties"));
	}

	@Test
	void badArgumentsExitWithMinusOne() throws Exception {
		// An exit of -1 appears here as 255, its low eight bits. Refused cases: a missing output
		// file, an unknown mode and an unknown option.
		assertEquals(255, run(UniversalAES.class, "encrypt", "plain.txt"));
		assertEquals(255, run(UniversalTripleDES.class, "scramble", "plain.txt", "out.txt"));
		assertEquals(255, run(UniversalAES.class, "decrypt", "-x", "plain.txt", "out.txt"));
	}

	@Test
	void changedAesFileIsRefused() throws Exception {
		Path encrypted = dir.resolve("tampered.enc");
		UniversalAES.encryptFile(dir.resolve("plain.txt").toString(), encrypted.toString());
		byte[] bytes = Files.readAllBytes(encrypted);
		// Flips the lowest bit of the last byte.
		bytes[bytes.length - 1] ^= 1;
		Files.write(encrypted, bytes);

		assertFalse(UniversalAES.hasValidHash(encrypted.toString()));
		assertThrows(TamperedOrInvalidException.class,
				() -> UniversalAES.decryptFile(encrypted.toString(), dir.resolve("tampered.txt").toString()));
	}

	@Test
	void propertiesLoaderFallsBackToTripleDes() throws Exception {
		UniversalTripleDES tripleDES = new UniversalTripleDES();
		tripleDES.initialize();
		String file = dir.resolve("legacy.properties.enc").toString();
		tripleDES.storeProperties(properties("app.properties"), file);

		// The AES loader refuses the triple DES file, yet PropertiesLoader still reads it.
		assertThrows(TamperedOrInvalidException.class, () -> new AES().loadProperties(file));
		assertEquals(properties("app.properties"), PropertiesLoader.loadProperties(file));
	}
}
