package com.mitebex.apex.model.engines.requestcreatorhelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fills the $(key) tokens of a provider request with the values of one notification: "message"
 * is the message content, any other key a value of the notification (a token with no value
 * becomes empty).
 */
public class CommonParameterMarshaller {

    /**
     * Matches $(key) where the key holds no ")"; tokens do not nest.
     */
    private static final Pattern TOKEN = Pattern.compile("\\$\\(([^\\)]*)\\)");
    private static final String MESSAGE = "message";

    private final CommonHttpRequestContext context;
    private final Map<String, String> values;
    private String content;

    public CommonParameterMarshaller(CommonHttpRequestContext context, Map<String, String> values, String content) {
        this.context = context;
        this.values = values;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The text with each of its tokens replaced by its value. */
    public String replaceDynamicValues(String text) {
        // text must not be null, because Pattern.matcher throws NullPointerException on null.
        Matcher matcher = TOKEN.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String key = matcher.group(1);
            // "message" matches in any case; every other key must match exactly.
            String value = MESSAGE.equalsIgnoreCase(key) ? content : values.get(key);
            // quoteReplacement keeps "$" and "\" in a value as literal text. A missing or null
            // value writes nothing, and inserted values are not scanned again for tokens. Example:
            // "To $(phone): $(message)" with phone "555" and content "Hi" gives "To 555: Hi".
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /** The context's parameters with their tokens replaced. */
    public List<NameValuePair> createParamList() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (NameValuePair param : context.getParameters()) {
            // Builds new pairs, so the context's template parameters stay untouched and can be
            // filled again for the next notification.
            params.add(new BasicNameValuePair(param.getName(), replaceDynamicValues(param.getValue())));
        }
        return params;
    }
}
