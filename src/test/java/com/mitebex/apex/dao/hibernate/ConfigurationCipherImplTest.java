/*
 * Exercises ConfigurationCipherImpl with a TripleDES cipher on bootstrap property files in a
 * temporary directory. The tests cover loading indexed values, adding a property to plain and
 * encrypted files while keeping their form, encrypting parameter values, and leaving a file it
 * cannot read untouched. The keystore property is set once before the cipher is built, and all
 * tests share that cipher and directory.
 */
package com.mitebex.apex.dao.hibernate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.apex.model.config.Configuration;
import com.mitebex.apex.model.config.ConfigurationParameter;
import com.mitebex.apex.model.config.ConfigurationParameterKey;
import com.mitebex.apex.model.config.QualifiedConfigurationParameter;
import com.mitebex.apex.model.config.QualifiedConfigurationParameterKey;
import com.mitebex.foundation.security.KeyStoreUtil;
import com.mitebex.foundation.security.TripleDES;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationCipherImplTest {

    /**
     * Static so that one directory exists for the BeforeAll method and is shared by every test.
     */
    @TempDir
    static Path dir;

    private static ConfigurationCipherImpl configurationCipher;

    @BeforeAll
    static void cipher() throws Exception {
        // Points the keystore property at a file in the temporary directory. It is not reset
        // afterwards, so it holds for the rest of this JVM.
        System.setProperty(KeyStoreUtil.KEYSTORE_PROPERTY, dir.resolve("keystore.p12").toString());
        configurationCipher = new ConfigurationCipherImpl();
        configurationCipher.setCipher(new TripleDES());
    }

    private static ConfigurationParameter parameter(String key, String... values) {
        // Values go in order: the first under the plain key, the later ones as key.1, key.2 and so
        // on, as the plain file test checks.
        return new ConfigurationParameter(new ConfigurationParameterKey(key), Arrays.asList(values));
    }

    /**
     * Reads a file as ordinary properties, so it only suits files written in plain form.
     */
    private static Properties plain(Path file) throws Exception {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(file.toFile())) {
            properties.load(in);
        }
        return properties;
    }

    @Test
    void plainBootstrapFileStaysPlainAndKeepsIndexedValues() throws Exception {
        Path file = dir.resolve("plain.properties");
        Files.write(file, Arrays.asList("db.url=jdbc:postgresql://localhost/test", "hosts=a", "hosts.2=c"));

        Configuration loaded = configurationCipher.loadBootstrapConfiguration(file.toString());
        // hosts.2 puts c at index 2, and the missing hosts.1 leaves a null at index 1.
        assertEquals(Arrays.asList("a", null, "c"), loaded.get(new ConfigurationParameterKey("hosts")).getValues());
        assertFalse(configurationCipher.isEncrypted(file.toString()));

        // Storing returns true and writes n2 as node.name.1, while the existing keys, including
        // the indexed hosts.2, stay.
        assertTrue(configurationCipher.storeBootstrapProperty(file.toString(), parameter("node.name", "n1", "n2")));
        Properties written = plain(file);
        assertEquals("n1", written.getProperty("node.name"));
        assertEquals("n2", written.getProperty("node.name.1"));
        assertEquals("c", written.getProperty("hosts.2"));
        assertEquals("jdbc:postgresql://localhost/test", written.getProperty("db.url"));
    }

    @Test
    void encryptedBootstrapFileStaysEncrypted() throws Exception {
        Path file = dir.resolve("encrypted.properties");
        Properties properties = new Properties();
        properties.setProperty("db.password", "secret");
        // A file written directly by TripleDES is recognised as encrypted.
        new TripleDES().storeProperties(properties, file.toString());
        assertTrue(configurationCipher.isEncrypted(file.toString()));

        assertTrue(configurationCipher.storeBootstrapProperty(file.toString(), parameter("db.user", "apex")));
        // Adding a property keeps the file encrypted, and both the earlier and the new values load
        // back.
        assertTrue(configurationCipher.isEncrypted(file.toString()));
        Configuration loaded = configurationCipher.loadBootstrapConfiguration(file.toString());
        assertEquals(Collections.singletonList("secret"), loaded.get(new ConfigurationParameterKey("db.password")).getValues());
        assertEquals(Collections.singletonList("apex"), loaded.get(new ConfigurationParameterKey("db.user")).getValues());
    }

    @Test
    void parameterValuesAreEncryptedWithTheirKeyAndDecryptedBack() {
        QualifiedConfigurationParameterKey key = new QualifiedConfigurationParameterKey();
        key.setParameterKey(new ConfigurationParameterKey("smtp.password"));
        QualifiedConfigurationParameter parameter =
            new QualifiedConfigurationParameter(key, new ArrayList<>(Arrays.asList("one", "two")));

        // encrypt and decrypt change the values of this same parameter, which the assertions read
        // again afterwards.
        configurationCipher.encrypt(Collections.singletonList(parameter));
        assertNotEquals("one", parameter.getValues().get(0));
        configurationCipher.decrypt(Collections.singletonList(parameter));
        assertEquals(Arrays.asList("one", "two"), parameter.getValues());
    }

    @Test
    void anUnreadableEncryptedFileIsNotOverwritten() throws Exception {
        Path file = dir.resolve("unreadable.properties");
        // Content the cipher cannot read as a bootstrap file.
        byte[] bytes = {(byte) 0xff, (byte) 0xfe, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        Files.write(file, bytes);

        // Storing reports false, and the file keeps exactly its original bytes.
        assertFalse(configurationCipher.storeBootstrapProperty(file.toString(), parameter("db.user", "apex")));
        assertArrayEquals(bytes, Files.readAllBytes(file));
    }
}
