package com.quabelor.customerconfig.client;

import org.slf4j.MDC;

/**
 * Builder to allow assembling log messages for the Customer Config Client.
 */
public final class LogMessageBuilder {


    /**
     * Mandatory start to all messages.
     */
    private static final String PROCESS_ID = "CUSTOMER CONFIG CLIENT";

    private static final String KEY_ACTION = "action";
    private static final String KEY_ORG = "org";
    public static final String KEY_CACHERESOURCE = "ccCacheResourceName";
    public static final String KEY_REQUESTPATTERN = "ccRequestPattern";
    public static final String KEY_QUERYSTRING = "ccQueryString";
    public static final String KEY_STATUSCODE = "ccStatusCode";

    private final StringBuilder logMessage;

    private LogMessageBuilder() {
        // Every message starts with the process id, so later key-values are each prefixed by a
        // space.
        logMessage = new StringBuilder(PROCESS_ID);
    }


    public static LogMessageBuilder builder() {
        return new LogMessageBuilder();
    }

    /**
     * Adds the key-value for the action. Should be the first attribute if any.
     * <p>
     * ex. CUSTOMER CONFIG CLIENT action=PUT ...
     *
     * @param action The action to be performed with the customer (see {@link Action}
     * @return The builder, with action key-value appended.
     */
    public LogMessageBuilder withAction(final Action action) {
        // A null action is written as the text "null".
        return withKeyValue(KEY_ACTION, String.valueOf(action));
    }

    /**
     * Adds to the log message the org attribute, unless the org is already present in the MDC.
     *
     * @param orgId The customer id.
     * @return The builder with th org attribute appended.
     */
    public LogMessageBuilder withOrg(final String orgId) {
        // When the org is in the MDC it is left out here, so it is not logged twice.
        if (MDC.get(KEY_ORG) == null) {
            return this.withKeyValue(KEY_ORG, orgId);
        }
        return this;
    }

    /**
     * Add a key-value attribute to the log message.
     *
     * @param key   Attribute key
     * @param value Attribute value. Might be of any type, and is stringified using {@link String#valueOf(Object)}
     * @return The builder.
     */
    public LogMessageBuilder withKeyValue(final String key, final Object value) {
        // Values are not escaped; a value holding spaces or '=' makes the line hard to split, use
        // the quoted form then.
        logMessage.append(' ').append(key).append('=').append(value);
        return this;
    }

    /**
     * Same key value pair but with value wrapped in quotes ex. "foo".
     *
     * @param key   Attribute key
     * @param value Attribute value. Might be of any type, and is stringified using {@link String#valueOf(Object)}
     * @return The builder.
     */
    public LogMessageBuilder withQuotedKeyValue(final String key, final Object value) {
        return this.withKeyValue(key, wrapWithQuotes(String.valueOf(value)));
    }

    /**
     * @return An immutable string representation of all the key-values accrued.
     */
    public String build() {
        return logMessage.toString();
    }

    /**
     * @param input The string to wrap with quotes
     * @return The wrapped string.
     */
    private static final String wrapWithQuotes(final String input) {
        // Quotes inside the input are not escaped. A null value arrives here already as the text
        // "null".
        return new StringBuilder(input.length() + 2).append('\"').append(input).append('\"').toString();
    }

    /**
     * Possible actions that this log may represent.
     */
    public enum Action {
        // Standard HTTP actions
        GET,
        HEAD,
        POST,
        PUT,
        PATCH,
        DELETE,
        // Cache actions
        CACHE_GET,
        CACHE_PUT,
        /**
         * Action occurring on the backing fallback file cache.
         */
        CACHE_GETFALLBACK,
        CACHE_LOAD,
        CACHE_EXPIRE,
        CACHE_REMOVE;
    }
}
