package com.mitebex.apex.model.engines.requestcreatorhelpers;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.device.LogMessages;
import com.mitebex.apex.model.engines.providers.HttpClientXMSmsServiceProvider;
import com.mitebex.foundation.codec.GSMCharset;
import com.mitebex.foundation.codec.GSMCodec;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.services.deploy.ApplicationMessageUtil;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.Character.UnicodeBlock;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;

/**
 * This is used to create the request for the XM SMS HTTP client.
 *
 */
public class XMSmsHttpClientRequestHelper extends AlarmPointObject
{
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(XMSmsHttpClientRequestHelper.class);

    /**
     * Matches tokens of the form $(key); group 1 is the key with no closing parenthesis in it, for
     * example "$(pin)" gives "pin".
     */
    private static final String TOKEN_PATTERN_STR = "\\$\\(([^\\)]*)\\)";
    private static final Pattern PATTERN = Pattern.compile(TOKEN_PATTERN_STR);

    private static final String CHARSET_UTF8 = "UTF-8";
    private static final String CHARSET_UTF16BE = "UTF-16BE";

    private static final String PROVIDER_DATA_CODING = "providercoding";
    private static final String DATA_CODING = "datacoding";
    private static final String UNICODE_DATA_CODING = "preferunicode";

    /**
     * Messages shorter than 70 characters count as short; MOST_MULTI_BYTE always uses Unicode for
     * them.
     */
    private static final int LONG_SMS_LENGTH = 70;

    private static final String ENCODING_PATH = "/request/option/@datacoding";

    private final HttpClientXMSmsServiceProvider provider;
    private final CommonHttpRequestContext context;
    private final CommonParameterMarshaller marshaller;

    /**
     * Used to create a request for the generic XM SMS Service Provider.
     * 
     * @param provider The XM SMS Service Provider
     * @param context The request context
     * @param marshaller The parameter marshaller
     */

    public XMSmsHttpClientRequestHelper(final HttpClientXMSmsServiceProvider provider, final CommonHttpRequestContext context, final CommonParameterMarshaller marshaller)
    {
        this.provider = provider;
        this.context = context;
        this.marshaller = marshaller;
    }

    /**
     * Creates the request body.
     * 
     * @param countryCode The country code passed to the requests creator.
     * @param webserverUrl The web server url.
     * @return The request body.
     */

    public String createRequestBody(String countryCode, final String webserverUrl)
    {
        String result = "";
        // An empty template makes the method return "" without any token replacement.
        String requestBody = provider.getContent(countryCode);
        if (!StringUtility.isEmptyString(requestBody))
        {
            final Matcher matcher = PATTERN.matcher(requestBody);
            final Map<String, String> tokenValueMap = new HashMap<String, String>();
            String realValue;
            String message = null;
            // Fixed keys take their values from the provider or context; any other token is
            // resolved by the marshaller, and only the "message" value is kept for the encoding
            // decision.
            while (matcher.find())
            {
                final String token = matcher.group(0);
                final String tokenKey = matcher.group(1);
                realValue = "";
                if (tokenKey.equalsIgnoreCase("from"))
                {
                    realValue = provider.getFrom(countryCode);
                }
                else if (tokenKey.equalsIgnoreCase("source_ton"))
                {
                    realValue = String.valueOf(provider.getSourceTON(countryCode));
                }
                else if (tokenKey.equalsIgnoreCase("username"))
                {
                    realValue = context.getUsername();
                }
                else if (tokenKey.equalsIgnoreCase("password"))
                {
                    realValue = context.getPassword();
                }
                else if (tokenKey.equalsIgnoreCase("webserverurl"))
                {
                    realValue = webserverUrl;
                }
                else
                {
                    // The whole token, including $( and ), is passed here, not just the key.
                    realValue = marshaller.replaceDynamicValues(token);
                    if (tokenKey.equalsIgnoreCase("message"))
                    {
                        message = realValue;
                    }
                }
                // A key that occurs more than once is stored once, with the value from its last
                // occurrence.
                tokenValueMap.put(tokenKey, realValue);
            }
            try
            {
                // This must run after the token loop, because useUnicode needs the resolved
                // message text.
                final DataCodingResult codingResult = getDataCoding(requestBody, countryCode);
                final boolean encodeInUnicode = codingResult.useUnicode(message);
                if (codingResult.isAlgorithm())
                {
                    // For algorithmic coding the datacoding attribute is itself a token, so the
                    // chosen "UCS2" or "7BIT" is substituted through the token map rather than by
                    // editing the body.
                    tokenValueMap.put(codingResult.codingToken, encodeInUnicode ? "UCS2" : "7BIT");
                }
                else
                {
                    // For a fixed coding the attribute value is rewritten in place to the type
                    // text of the coding.
                    requestBody = codingResult.updateRequestBody(requestBody);
                }
                getLogger().debug("HTTP-XM-SMS Request original message: " + message);
                // The raw message value is replaced with its hex form, so the final body carries
                // hex-encoded text in place of $(message).
                tokenValueMap.put("message", StringUtility.isEmptyString(message) ? "" : encodeMessage(message, encodeInUnicode));
            }
            catch (Exception ex)
            {
                // If any of the steps above fail, the body is still built, but $(message) keeps
                // its unencoded value and the coding token may go unreplaced.
                getLogger().error("Failed to encode message as UTF-16BE hexadecimal.", ex);
            }
            result = ApplicationMessageUtil.tokenReplacement(requestBody, tokenValueMap, TOKEN_PATTERN_STR, true);
        }
        getLogger().debug("HTTP-XM-SMS Request Body: " + result);
        return result;
    }

    /**
     * Gets the parameters for the HTTP request and updates them with user credentials.
     * 
     * @param countryCode The country code for the notification, to allow the correct "from" and source_ton values.
     * @return The list of parameters.
     */

    public List<NameValuePair> createParameters(final String countryCode)
    {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (!StringUtility.isEmptyString(context.getUsername()) && !StringUtility.isEmptyString(context.getPassword()))
        {
            params.add(new BasicNameValuePair("user", context.getUsername()));
            params.add(new BasicNameValuePair("password", context.getPassword()));
        }
        // params starts out empty apart from optional credentials, so these defaults are always
        // added; the checks matter only if credentials are ever added under these names.
        if (doesNotContainName("to", params))
        {
            params.add(new BasicNameValuePair("to", "$(pin)"));
        }
        if (doesNotContainName("text", params))
        {
            params.add(new BasicNameValuePair("text", "$(message)"));
        }

        if (doesNotContainName("mo", params))
        {
            //1=Originating SMS (sent from the handset); 0=Terminating SMS (sent from network).
            params.add(new BasicNameValuePair("mo", "1"));
        }

        if (doesNotContainName("callback", params))
        {
            //3=Both mobile-terminating SMS delivery reports in addition to mobile-originating SMS reply message, 1=Mobile-terminating report (Status Report), 0=No report (default).
            params.add(new BasicNameValuePair("callback", "3"));
        }

        final String from = provider.getFrom(countryCode);
        if (StringUtils.isNotBlank(from))
        {
            params.add(new BasicNameValuePair("from", from));
        }
        // source_ton is always sent, even when no from value is available.
        params.add(new BasicNameValuePair("source_ton", String.valueOf(provider.getSourceTON(countryCode))));

        // valueOf throws IllegalArgumentException if the provider returns a name that is not a
        // DataCoding constant.
        final DataCoding coding = DataCoding.valueOf(provider.getEncodingType(countryCode));
        if (coding.useUnicode(marshaller.getContent()))
        {
            params.add(new BasicNameValuePair("unicode", "1"));
            try
            {
                // On failure the content is left unencoded, yet unicode=1 has already been added.
                marshaller.setContent(encodeMessage(marshaller.getContent(), true));
            }
            catch (Exception ex)
            {
                getLogger().error("Failed to encode message as UTF-16BE hexadecimal.", ex);
            }
        }
        context.addParameters(params);
        return marshaller.createParamList();
    }

    /**
     * This sets the parameters on the post method
     * 
     * @param method the post method
     * @param params list of NameValuePairs
     */
    public void setParameters(final HttpPost method, List<NameValuePair> params)
    {
        // Any parameter named "password", in any case, is removed before the form body is built.
        params = hidePassword(params);
        try
        {
            method.setEntity(new UrlEncodedFormEntity(params, CHARSET_UTF8));
        }
        catch (final UnsupportedEncodingException ex1)
        {
            getLogger().error("Failed to set HTTP parameters", ex1);
            throw new RuntimeException(ex1);
        }
    }

    private List<NameValuePair> hidePassword(final List<NameValuePair> params)
    {
        return params.stream().filter(n -> !n.getName().equalsIgnoreCase("password")).collect(Collectors.toList());
    }

    /**
     * Replaces the entity on the http post
     * 
     * @param method the post method
     * @param requestBody the request body
     */
    public void setBody(final HttpPost method, final String requestBody)
    {
        if (requestBody != null)
        {
            try
            {
                // The string is turned into UTF-8 bytes and back with the platform default
                // charset; the entity charset comes from the content type of the provider.
                method.setEntity(new StringEntity(new String(requestBody.getBytes(CHARSET_UTF8)), ContentType.parse(provider.getContentType())));
            }
            catch (final Exception ex1)
            {
                getLogger().error("Failed to add request body to HTTP post method.", ex1);
                throw new RuntimeException(ex1);
            }
        }
    }

    /**
     * Checks if a parameter name/list of paramaters doesn't contain the passed in name
     * 
     * @param name parameter name to check against
     * @param params parameters to check in
     * @return true if doesn't contain the name, otherwise false
     */
    private boolean doesNotContainName(final String name, final List<NameValuePair> params)
    {
        for (final NameValuePair param : params)
        {
            // Comparison is case sensitive, unlike the password filter.
            if (param.getName().equals(name))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Encodes the message into a hexadecimal value.
     * 
     * @param message The message to be encoded
     * @param encodeInUnicode whether to encode in UTF-16BE or GSM
     * @return The encoded message
     * @throws UnsupportedEncodingException
     */
    String encodeMessage(String message, boolean encodeInUnicode) throws UnsupportedEncodingException, CharacterCodingException
    {
        if (!encodeInUnicode)
        {
            // filter the message into non-UTF16 characters
            message = filterUnicodeCharacters(message);
        }

        // Each byte becomes two uppercase hex digits, so "A" in UTF-16BE becomes "0041".
        final byte[] messageArr = encodeInUnicode ? message.getBytes(CHARSET_UTF16BE) : GSMCodec.encode(message);

        final StringBuffer messageHex = new StringBuffer();
        for (final byte b : messageArr)
        {
            messageHex.append(String.format("%02X", b));
        }
        return messageHex.toString();
    }

    /**
     * Filter the unicode characters. Anything that is not GSM encodable gets replaced with a space
     * @param text text to filter
     * @return the filtered text
     */
    String filterUnicodeCharacters(final String text)
    {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); ++i)
        {
            char c = text.charAt(i);

            // does the char need conversion
            c = GSMCodec.convertCommonCharacter(c);
            if (GSMCharset.isGsmEncodable(c))
            {
                // character is OK to encode in GSM - use it as is
                builder.append(c);
            }
            else
            {
                // character needs to be replaced since we aren't set up for unicode
                builder.append(' ');
            }
        }

        return builder.toString();
    }

    /**
     * extracts the coding (either coding value or algorithm) and returns a domain object containing that along with the representation
     */
    DataCodingResult getDataCoding(final String body, final String contryCode)
    {
        final String extracted = extractEncoding(body);
        final String codingAlgorithm = getCodingAlgorithm(extracted);
        // A datacoding value written as $(name) selects an algorithm; any other value is matched
        // against the fixed codings.
        if (codingAlgorithm != null)
        {
            DataCoding specified = DataCoding.algorithmFromString(codingAlgorithm);
            // "providercoding" defers to the encoding set in the provider for this country; the
            // enum name from the provider must exist or valueOf throws.
            if (specified == null && codingAlgorithm.equalsIgnoreCase(PROVIDER_DATA_CODING))
            {
                specified = DataCoding.valueOf(provider.getFinalEncoding(contryCode));
            }
            if (specified == null)
            {
                // use PREFER UNICODE if the algorithm is not recognized.
                specified = DataCoding.PREFER_UNICODE;
                logWarn(LogMessages.OPENMARKET_CONFIG_INVALID_ENCODING, specified.type);
            }
            return new DataCodingResult(specified, codingAlgorithm);
        }
        // fromFixed compares type text without regard to case, so "ucs2" and "7bit" are accepted;
        // an empty or unknown value falls back to UNICODE.
        DataCoding specified = DataCoding.fromFixed(extracted);
        if (specified == null)
        {
            // use unicode if encoding is missing or is something invalid.
            specified = DataCoding.UNICODE;
            logWarn(LogMessages.OPENMARKET_CONFIG_INVALID_ENCODING, specified.type);
        }
        return new DataCodingResult(specified, extracted);
    }

    /**
     * Extracts the datacoding value or token from the request body. If the value is missing or there is a parsing problem 
     * then an empty String is returned. An algorithmic value would appear as a token e.g. $(foo)
     * @param requestBody the request body text 
     * @return value, token, or empty String
     */
    private String extractEncoding(final String requestBody)
    {
        // default to empty string as missing or invalid will result in unicode encoding
        try
        {
            final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // Uses the platform default charset for the bytes. A body that is not valid XML ends
            // in the catch and gives "".
            final Document doc = documentBuilder.parse(new ByteArrayInputStream(requestBody.getBytes()));
            final XPathExpression encodingExp = XPathFactory.newInstance().newXPath().compile(ENCODING_PATH);
            return (String) encodingExp.evaluate(doc, XPathConstants.STRING);
        }
        catch (final Exception ex)
        {
            logError(LogMessages.OPENMARKET_CONFIG_MISSING_ENCODING_ERROR, ex.getMessage());
        }
        return "";
    }

    private String getCodingAlgorithm(final String coding)
    {
        String codingAlgorithm = null;
        final Matcher matcher = PATTERN.matcher(coding);
        // matches() requires the whole attribute value to be a single token, so "x$(a)" is treated
        // as a fixed value.
        if (matcher.matches())
        {
            codingAlgorithm = matcher.group(1);
        }
        return codingAlgorithm;
    }

    /**
     * encapsulates counts of the different types of characters
     */
    static class CharCounts
    {
        final int unicodeCount;
        final int eightBitCount;
        final int sevenBitCount;

        CharCounts()
        {
            this(0, 0, 0);
        }

        CharCounts(final int unicode, final int eightBit, final int sevenBit)
        {
            unicodeCount = unicode;
            eightBitCount = eightBit;
            sevenBitCount = sevenBit;
        }

        /**
         * Eight-bit and Unicode letters together must outnumber 7-bit letters; a tie counts as not
         * mostly multi-byte.
         */
        boolean mostlyMultiByte()
        {
            return (unicodeCount + eightBitCount) > sevenBitCount;
        }

        boolean hasMultiByte()
        {
            return (unicodeCount + eightBitCount) > 0;
        }
    }

    static boolean isShortMessage(final String text)
    {
        return StringUtils.isEmpty(text) || text.length() < LONG_SMS_LENGTH;
    }

    /**
     * counts the different character types (unicode, 8-bit, 7-bit) in the text
     * @return the counts
     */
    /*default*/static CharCounts countCharacters(final String text)
    {
        if (StringUtils.isEmpty(text))
        {
            return new CharCounts();
        }
        LOGGER.debug("HTTP-XM-SMS Request Body Encoding Check: " + text);

        int sevenBitCount = 0;
        int eightBitCount = 0;
        int unicodeCount = 0;

        for (int i = 0; i < text.length(); i++)
        {
            final char c = text.charAt(i);

            final UnicodeBlock unicodeBlock = UnicodeBlock.of(c);

            // Only letters and General Punctuation characters are counted, so digits, spaces and
            // ASCII punctuation affect no count.
            if (Character.isLetter(text.codePointAt(i)) || unicodeBlock == UnicodeBlock.GENERAL_PUNCTUATION)
            {
                if (unicodeBlock != UnicodeBlock.BASIC_LATIN)
                {
                    if (unicodeBlock == UnicodeBlock.LATIN_1_SUPPLEMENT)
                    {
                        eightBitCount++;
                    }
                    else
                    {
                        unicodeCount++;
                    }
                }
                else
                {
                    sevenBitCount++;
                }
            }
        }
        LOGGER.debug("HTTP-XM-SMS sevenBitCount=" + sevenBitCount + " eightBitCount=" + eightBitCount + " unicodeCount=" + unicodeCount);
        return new CharCounts(unicodeCount, eightBitCount, sevenBitCount);
    }

    /**
     * holds the chosen data coding and the coding token found in the request body
     */
    static class DataCodingResult
    {
        final DataCoding encoding;
        final String codingToken;

        DataCodingResult(final DataCoding encoding, final String codingToken)
        {
            this.encoding = encoding;
            this.codingToken = codingToken;
        }

        public boolean isAlgorithm()
        {
            // providercoding counts as algorithmic even when the provider resolved it to a fixed
            // coding, because its value is still a token to be replaced.
            return PROVIDER_DATA_CODING.equals(codingToken) || this.encoding.isAlgorithm();
        }

        public String updateRequestBody(final String requestBody)
        {
            // Replaces the value inside datacoding='...' only when single quotes are used;
            // double-quoted attributes are left unchanged.
            return requestBody.replaceAll("(" + DATA_CODING + "\\s*=\\s*')([^']*)", "$1" + encoding.type);
        }

        public boolean useUnicode(final String message)
        {
            return encoding.useUnicode(message);
        }
    }

    private interface DataCodingGetter
    {
        boolean useUnicode(String message);
    }

    private static class MostlyMultiByteDataCodingGetter implements DataCodingGetter
    {
        @Override
        public boolean useUnicode(final String message)
        {
            // Any message under 70 characters, including an empty or null one, uses Unicode.
            return XMSmsHttpClientRequestHelper.isShortMessage(message) ? true : XMSmsHttpClientRequestHelper.countCharacters(message).mostlyMultiByte();
        }
    }

    private static class PreferUnicodeDataCodingGetter implements DataCodingGetter
    {
        @Override
        public boolean useUnicode(final String message)
        {
            // A single Latin-1 or other non-ASCII letter is enough to switch to Unicode; an empty
            // message stays 7-bit.
            return XMSmsHttpClientRequestHelper.countCharacters(message).hasMultiByte();
        }
    }

    private static class UnicodeDataCodingGetter implements DataCodingGetter
    {
        @Override
        public boolean useUnicode(final String message)
        {
            return true;
        }
    }

    public static enum DataCoding
    {
        /**
         * Coding = Prefer Unicode.  Uses Unicode if any multibyte is present otherwise use 7BIT. Message length is ignored.
         */
        PREFER_UNICODE(UNICODE_DATA_CODING, true, new PreferUnicodeDataCodingGetter(), "Prefer Unicode"),

        /**
         * Coding = Mostly Multi-Byte.  Uses Unicode for short messages; for longer messages uses Unicode only if there are more multibyte than 7bit characters.
         */
        MOSTLY_MULTI_BYTE(DATA_CODING, true, new MostlyMultiByteDataCodingGetter(), "Most Multi-bytes"),

        /**
         * coding=UCS2
         */
        UNICODE("UCS2", false, new UnicodeDataCodingGetter(), "Unicode"),

        /**
         * coding=7BIT
         */
        GSM("7BIT", false, new DataCodingGetter()
        {
            @Override
            public boolean useUnicode(final String message)
            {
                return false;
            }
        }, "GSM");

        final String type;
        private final DataCodingGetter getter;
        private final boolean isAlgorithm;
        private final String formattedName;

        /**
         * Algorithmic codings are looked up only from token names, and fixed codings only from
         * literal attribute values.
         */
        private static EnumSet<DataCoding> VALID_ALGORITHMS = EnumSet.of(MOSTLY_MULTI_BYTE, PREFER_UNICODE);
        private static EnumSet<DataCoding> VALID_FIXED = EnumSet.of(UNICODE, GSM);

        DataCoding(final String type, final boolean isAlgorithm, final DataCodingGetter getter, final String formattedName)
        {
            this.type = type;
            this.getter = getter;
            this.isAlgorithm = isAlgorithm;
            this.formattedName = formattedName;
        }

        boolean useUnicode(final String message)
        {
            return getter.useUnicode(message);
        }

        boolean isAlgorithm()
        {
            return this.isAlgorithm;
        }

        static DataCoding fromFixed(final String encoding)
        {
            return fromSet(VALID_FIXED, encoding);
        }

        static DataCoding algorithmFromString(final String encoding)
        {
            return fromSet(VALID_ALGORITHMS, encoding);
        }

        static DataCoding fromSet(final EnumSet<DataCoding> set, final String encoding)
        {
            for (final DataCoding curr : set)
            {
                if (curr.type.equalsIgnoreCase(encoding))
                {
                    return curr;
                }
            }
            return null;
        }

        /**
         * @return the user friendly name of the encoding
         */
        public String getFormattedName()
        {
            return this.formattedName;
        }

        /**
         * @return the enum name of the encoding
         */
        public String getName()
        {
            return this.name();
        }
    }
}
