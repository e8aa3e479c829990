/*
 * Checks how the SMS request helper builds a request from a provider's settings, the account
 * context and one recipient's message. Tokens written as $(…) in the body template are filled in,
 * the data coding is chosen as 7BIT or UCS2, and the text is sent as hex digits. Form parameters
 * are checked separately, including that the password given to the context never appears in the
 * encoded form.
 */
package com.mitebex.apex.model.engines.requestcreatorhelpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.apex.model.engines.providers.HttpClientXMSmsServiceProvider;
import java.util.Collections;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.Test;

class XMSmsHttpClientRequestHelperTest {

    /**
     * Every helper shares the same settings: a default sender 12345, sender XMATTERS for the key
     * 44 and a preference for Unicode; only the template and message vary.
     */
    private static XMSmsHttpClientRequestHelper helper(String template, String message) {
        HttpClientXMSmsServiceProvider provider = new HttpClientXMSmsServiceProvider();
        provider.setSetting(HttpClientXMSmsServiceProvider.CONTENT, null, template);
        provider.setSetting(HttpClientXMSmsServiceProvider.FROM, null, "12345");
        provider.setSetting(HttpClientXMSmsServiceProvider.FROM, "44", "XMATTERS");
        provider.setSetting(HttpClientXMSmsServiceProvider.ENCODING, null, "PREFER_UNICODE");
        provider.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
        CommonHttpRequestContext context = new CommonHttpRequestContext("acct", "secret");
        // The marshaller gets pin 4477001, which is what $(pin) becomes.
        return new XMSmsHttpClientRequestHelper(provider, context,
                new CommonParameterMarshaller(context, Collections.singletonMap("pin", "4477001"), message));
    }

    @Test
    void requestBodyFillsTokensAndChoosesGsmOrUnicode() {
        // $(preferunicode) is replaced by the coding chosen for the message, and $(username) by
        // the account name.
        String template = "<request><option datacoding='$(preferunicode)'/><to>$(pin)</to>"
                + "<from>$(from)</from><user>$(username)</user><text>$(message)</text></request>";
        // Hi plus a newline gets 7BIT with two hex digits per character (H 48, i 69, newline 0A),
        // and key 44 selects the XMATTERS sender.
        assertEquals("<request><option datacoding='7BIT'/><to>4477001</to><from>XMATTERS</from>"
                + "<user>acct</user><text>48690A</text></request>", helper(template, "Hi\n").createRequestBody("44", "http://w"));
        // Here é leads to UCS2 with four hex digits per character (H 0048, é 00E9), and key 1,
        // having no sender of its own, gets the default 12345.
        assertEquals("<request><option datacoding='UCS2'/><to>4477001</to><from>12345</from>"
                + "<user>acct</user><text>004800E9</text></request>", helper(template, "H\u00e9").createRequestBody("1", "http://w"));
    }

    @Test
    void fixedCodingIsRewrittenAndCharactersGsmLacksBecomeSpaces() {
        // With the fixed 7bit coding the expected text is the euro sign 1B65, the real space 20,
        // the CJK character turned into a space 20, A 41, and the en dash written as a hyphen 2D.
        String template = "<request><option datacoding='7bit'/><text>$(message)</text></request>";
        // the euro sign is in the extension table (escape 1B, code 65); the CJK character is not
        assertEquals("<request><option datacoding='7BIT'/><text>1B652020412D</text></request>",
                helper(template, "\u20ac \u4e2dA\u2013").createRequestBody("1", ""));
        // an unknown fixed coding falls back to Unicode
        assertEquals("<request><option datacoding='UCS2'/><text>0041</text></request>",
                helper(template.replace("7bit", "8bit"), "A").createRequestBody("1", ""));
        // An empty template gives an empty body.
        assertEquals("", helper("", "A").createRequestBody("1", ""));
    }

    @Test
    void formParametersCarryTheMessageInUnicodeButNoPassword() throws Exception {
        // Message été: in UCS2 é is 00E9 and t is 0074.
        XMSmsHttpClientRequestHelper helper = helper("", "\u00e9t\u00e9");
        List<NameValuePair> params = helper.createParameters("44");
        assertTrue(params.stream().anyMatch(p -> p.getName().equals("unicode") && p.getValue().equals("1")));
        assertTrue(params.stream().anyMatch(p -> p.getName().equals("text") && p.getValue().equals("00E9007400E9")));
        HttpPost post = new HttpPost("http://localhost/");
        helper.setParameters(post, params);
        String form = EntityUtils.toString(post.getEntity());
        // The encoded form must begin with these fields in this order; the form itself is the
        // failure message so a mismatch shows what was sent.
        assertTrue(form.startsWith("user=acct&to=4477001&text=00E9007400E9&mo=1&callback=3&from=XMATTERS&source_ton=0"), form);
        // The password passed to the context must not appear anywhere in the form.
        assertFalse(form.contains("secret"));
    }
}
