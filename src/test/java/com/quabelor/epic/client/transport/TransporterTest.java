/*
 * Checks how Transporter turns its proxy settings into an HTTP client builder, without sending
 * anything.
 */
package com.quabelor.epic.client.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class TransporterTest {

    @Test
    void proxySettingsChooseTheProxyAuthentication() throws IOException {
        // No proxy server means no proxy; a server alone gives a proxy without authentication; a
        // user adds basic authentication, and an NTLM domain switches it to NTLM.
        assertFalse(transporter(null, null, null).createHttpClientBuilder().isProxyEnabled());
        assertTrue(transporter("proxy", null, null).createHttpClientBuilder().isProxyAuthConfigurerTypeOf(null));
        assertTrue(transporter("proxy", "user", null).createHttpClientBuilder().isProxyAuthConfigurerTypeOf(EpicProxyAuthBasicConfigurer.class));
        assertTrue(transporter("proxy", "user", "DOMAIN").createHttpClientBuilder().isProxyAuthConfigurerTypeOf(EpicProxyAuthNtlmConfigurer.class));
    }

    @Test
    void aProxyPortThatIsNoNumberIsRefused() {
        // The bad port passes the constructor and is refused only when the builder is created.
        Transporter transporter = new Transporter("http://127.0.0.1:1", "u", "p", "c", "ZIP_SYNC", "proxy", "eighty", null, null, null);
        IOException e = assertThrows(IOException.class, transporter::createHttpClientBuilder);
        assertEquals("eighty is an invalid proxy port; must be an integer between 1 and 65535 (usually 8080)", e.getMessage());
    }

    private static Transporter transporter(String proxyServer, String proxyUser, String ntlmDomain) {
        // Only the proxy server, proxy user and NTLM domain vary; the proxy port stays a valid
        // 8080.
        return new Transporter("https://127.0.0.1:1", "u", "p", "c", "ZIP_SYNC", proxyServer, "8080", proxyUser, "secret", ntlmDomain);
    }
}
