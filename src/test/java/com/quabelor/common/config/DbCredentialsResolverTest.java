/*
 * Runs DbCredentialsResolver end to end against a local dnsmasq DNS server and the Consul server
 * from stubs/consul. The test makes a PGP key pair and writes its secret key to a file, seeds the
 * key-value store with the leader address, a Base64 user name and a Base64 PGP-encrypted password,
 * then builds a Spring context whose resolver decrypts with that key file. DNS is set up and
 * answering before the context starts, and the finally block stops dnsmasq and restores the
 * default DNS configuration for later tests.
 */
package com.quabelor.common.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quabelor.StandIn;
import com.quabelor.common.config.common.DnsServerLookup;
import com.quabelor.common.config.consul.ConsulKeyValueClient;
import com.quabelor.common.config.model.InstanceDetails;
import com.quabelor.common.config.security.gpg.PGPDecrypter;
import com.quabelor.springboot.common.exceptions.NotFoundException;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.bouncycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyKeyEncryptionMethodGenerator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.env.MapPropertySource;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.ResolverConfig;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

class DbCredentialsResolverTest {

    @Test
    void resolvesTheConnectionStringFromEncryptedSecretsAndTheSrvRecord(@TempDir Path dir) throws Exception {
        Path keyFile = dir.resolve("private.asc");
        PGPPublicKey publicKey = writeSecretKey(keyFile);
        int dnsPort;
        // The socket only picks a free UDP port and is closed before dnsmasq binds it.
        try (DatagramSocket socket = new DatagramSocket(0)) {
            dnsPort = socket.getLocalPort();
        }
        // Without config, resolv.conf or hosts files, dnsmasq answers only the one SRV record
        // given, pointing at port 6432; keep-in-foreground keeps it the started process so destroy
        // reaches it.
        Process dnsmasq = new ProcessBuilder("dnsmasq", "--keep-in-foreground", "--port=" + dnsPort, "--listen-address=127.0.0.1",
                "--bind-interfaces", "--no-resolv", "--no-hosts", "--conf-file=/dev/null", "--pid-file",
                "--srv-host=postgres-leader-acme.query.consul,db-1.acme,6432").inheritIO().start();
        // dnsjava reads dns.server in ResolverConfig; refresh applies it now, before any lookup.
        System.setProperty("dns.server", "127.0.0.1:" + dnsPort);
        ResolverConfig.refresh();
        awaitSrvAnswer(dnsPort);
        try (StandIn consul = new StandIn("stubs/consul/ConsulStandIn.java");
             AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            ConsulKeyValueClient kv = new ConsulKeyValueClient(consul.url(), null);
            kv.set("xmod_databases/v1/acme/dev/postgres_types", "{\"active-leader\":\"pg-7.acme:5432\"}");
            // Secret values are stored Base64-encoded, which also carries the binary PGP data of
            // the password.
            kv.set("secrets/v1/dev/acme/database_creds/public", Base64.getEncoder().encodeToString("acme_app".getBytes()));
            // The password ends in a newline that must not reach the URL.
            kv.set("secrets/v1/dev/acme/database_creds/private", Base64.getEncoder().encodeToString(encrypt("p&ss=w0rd\n", publicKey)));

            // Added first, so this key file path takes precedence.
            context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", Map.of("gpg.private_key.file", keyFile.toString())));
            // A supplier makes the context use the seeded client.
            context.registerBean(ConsulKeyValueClient.class, () -> kv);
            context.registerBean(PGPDecrypter.class);
            // The context uses a message source only from a bean named messageSource.
            context.registerBean("messageSource", ResourceBundleMessageSource.class, () -> {
                ResourceBundleMessageSource messages = new ResourceBundleMessageSource();
                messages.setBasename("messages");
                return messages;
            });
            context.registerBean(DnsServerLookup.class);
            context.registerBean(DbCredentialsResolver.class);
            context.refresh();
            DbCredentialsResolver resolver = context.getBean(DbCredentialsResolver.class);

            // The upper-case name still finds the lower-case keys. Host and port come from
            // active-leader, acme_app serves as database and user, the newline is dropped, and &
            // and = become %26 and %3D.
            assertEquals("jdbc:postgresql://pg-7.acme:5432/acme_app?user=acme_app&password=p%26ss%3Dw0rd&socketTimeout=60",
                    resolver.resolveConnectionString("ACME"));
            // Here the host is the queried SRV name and only its port, 6432, comes from the
            // record; the record's target host does not appear. The database comes from the
            // instance details.
            assertEquals("jdbc:postgresql://postgres-leader-acme.query.consul:6432/reports?user=acme_app&password=p%26ss%3Dw0rd&socketTimeout=60",
                    resolver.resolveConnectionStringFromInstanceDetails(new InstanceDetails("acme", "dev", "reports")));

            // An unknown organization fails on both paths, with this message or with
            // NotFoundException.
            RuntimeException missing = assertThrows(RuntimeException.class, () -> resolver.resolveConnectionString("globex"));
            assertEquals("Organization not found for given hostname", missing.getMessage());
            assertThrows(NotFoundException.class,
                    () -> resolver.resolveConnectionStringFromInstanceDetails(new InstanceDetails("globex", "dev", null)));
        } finally {
            // Runs after try-with-resources has closed the context and the Consul server.
            dnsmasq.descendants().forEach(ProcessHandle::destroy);
            dnsmasq.destroy();
            System.clearProperty("dns.server");
            ResolverConfig.refresh();
        }
    }

    /** Makes an RSA key pair, writes its secret key (no passphrase) armored to the file, returns the public key. */
    private static PGPPublicKey writeSecretKey(Path file) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        PGPKeyPair keyPair = new JcaPGPKeyPair(PGPPublicKey.RSA_GENERAL, generator.generateKeyPair(), new Date());
        // SHA-1 serves the key checksum and SHA-256 the self-certification signature.
        PGPSecretKey secretKey = new PGPSecretKey(PGPSignature.DEFAULT_CERTIFICATION, keyPair, "test <test@localhost>",
                new JcaPGPDigestCalculatorProviderBuilder().build().get(org.bouncycastle.bcpg.HashAlgorithmTags.SHA1), null, null,
                new JcaPGPContentSignerBuilder(PGPPublicKey.RSA_GENERAL, org.bouncycastle.bcpg.HashAlgorithmTags.SHA256), null);
        try (OutputStream out = new ArmoredOutputStream(Files.newOutputStream(file))) {
            secretKey.encode(out);
        }
        return secretKey.getPublicKey();
    }

    private static byte[] encrypt(String text, PGPPublicKey key) throws Exception {
        byte[] clear = text.getBytes(StandardCharsets.UTF_8);
        // AES-256 with an integrity packet, its session key encrypted to the given public key.
        PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(new JcePGPDataEncryptorBuilder(PGPEncryptedData.AES_256)
                .setWithIntegrityPacket(true).setSecureRandom(new SecureRandom()));
        generator.addMethod(new JcePublicKeyKeyEncryptionMethodGenerator(key));
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        // The buffer makes partial-length packets; the streams close in reverse order, so the
        // literal packet ends before the encrypted one.
        try (OutputStream cipher = generator.open(encrypted, new byte[4096]);
             OutputStream literal = new PGPLiteralDataGenerator().open(cipher, PGPLiteralData.BINARY, "", clear.length, new Date())) {
            literal.write(clear);
        }
        return encrypted.toByteArray();
    }

    /** dnsmasq answers only once it has bound its port: wait for that before the resolver asks it. */
    private static void awaitSrvAnswer(int dnsPort) throws Exception {
        SimpleResolver probe = new SimpleResolver("127.0.0.1");
        probe.setPort(dnsPort);
        for (long deadline = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < deadline; Thread.sleep(100)) {
            Lookup lookup = new Lookup("postgres-leader-acme.query.consul", Type.SRV);
            lookup.setResolver(probe);
            // Without a cache an earlier empty answer is not reused.
            lookup.setCache(null);
            // If no answer comes within 15 s the method just returns and the assertions later
            // fail.
            if (lookup.run() != null) {
                return;
            }
        }
    }
}
