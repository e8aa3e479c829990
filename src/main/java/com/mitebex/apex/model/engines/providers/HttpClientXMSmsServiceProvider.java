package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.model.AlarmPointModelObject;

import java.util.HashMap;
import java.util.Map;

/**
 * An SMS provider reached over HTTP: its request template, sender, source TON and data coding,
 * each with an optional value for one country code that takes the place of the default.
 */
public class HttpClientXMSmsServiceProvider extends AlarmPointModelObject {
    private static final long serialVersionUID = 1L;

    public static final String CONTENT = "content";
    public static final String FROM = "from";
    public static final String SOURCE_TON = "source_ton";
    public static final String ENCODING = "encoding";

    /** The default data coding, a DataCoding name of the request helper. */
    private static final String DEFAULT_ENCODING = "UNICODE";

    /** Settings by name, or by name + "." + country code for one country. */
    private final Map<String, String> settings = new HashMap<String, String>();

    private String contentType;

    /**
     * Sets a setting for all countries (countryCode null) or for one country.
     */
    public void setSetting(String name, String countryCode, String value) {
        // A null countryCode stores under the bare name, which is the default for every country.
        // Example: setSetting("from", "44", "A") and setSetting("from", null, "B") give
        // getFrom("44") = "A" and getFrom("1") = "B".
        settings.put(countryCode == null ? name : name + "." + countryCode, value);
    }

    private String getSetting(String name, String countryCode) {
        // The country key is tried first. A null code looks up name + ".null", which setSetting
        // never writes for a null code, so the default is used.
        String value = settings.get(name + "." + countryCode);
        // A key stored with a null value also falls back to the default.
        return value != null ? value : settings.get(name);
    }

    /** The request body template, with $(key) tokens. */
    public String getContent(String countryCode) {
        return getSetting(CONTENT, countryCode);
    }

    public String getFrom(String countryCode) {
        return getSetting(FROM, countryCode);
    }

    /** The type of number of the sender, 0 when none is set. */
    public int getSourceTON(String countryCode) {
        String ton = getSetting(SOURCE_TON, countryCode);
        // A set value that is not a decimal integer throws NumberFormatException here.
        return ton == null ? 0 : Integer.parseInt(ton);
    }

    /** The data coding set for the country or for all countries, or null. */
    public String getEncodingType(String countryCode) {
        return getSetting(ENCODING, countryCode);
    }

    /** The data coding the provider ends up using: the one set, else Unicode. */
    public String getFinalEncoding(String countryCode) {
        String encoding = getEncodingType(countryCode);
        // Unlike getEncodingType, this never returns null.
        return encoding != null ? encoding : DEFAULT_ENCODING;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return HttpClientXMSmsServiceProvider.class;
    }
}
