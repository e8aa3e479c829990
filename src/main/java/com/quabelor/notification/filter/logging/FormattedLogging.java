/*
 * Wraps an SLF4J logger so that each log call at an enabled level first flattens the thread's MDC
 * into one "META" entry of space-separated key=value pairs, then logs, then removes that entry.
 * putMeta reads a copy of the MDC, drops blank keys, blank values and the PID key, and formats
 * each pair with toKeyValuePair. The level check comes first, so the MDC work is done only when
 * the message will be emitted. If building META fails, a warning is logged and the message still
 * goes out without META.
 */
package com.quabelor.notification.filter.logging;

import java.util.Map;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class FormattedLogging {

    /**
     * Joins the formatted pairs, e.g. "customer=abc deviceType=x".
     */
    private static final String KEY_VALUE_SEPARATOR = " ";

    private final Logger logger;

    /**
     * Instances come only from getLogger; each holds nothing but the delegate logger.
     */
    private FormattedLogging(Class<?> klass) {
        logger = LoggerFactory.getLogger(klass);
    }

    public static FormattedLogging getLogger(Class<?> klass) {
        return new FormattedLogging(klass);
    }

    /**
     * Each level method follows the same pattern: META exists in the MDC only for the duration of
     * this single logger call and does not leak into later calls on the thread.
     */
    public void info(String message) {
        if (logger.isInfoEnabled()) {
            putMeta();
            logger.info(message);
            removeMeta();
        }
    }

    public void debug(String message) {
        if (logger.isDebugEnabled()) {
            putMeta();
            logger.debug(message);
            removeMeta();
        }
    }

    public void warn(String message) {
        if (logger.isWarnEnabled()) {
            putMeta();
            logger.warn(message);
            removeMeta();
        }
    }

    /**
     * Passes the throwable through so its stack trace is logged alongside META.
     */
    public void warn(String message, Throwable t) {
        if (logger.isWarnEnabled()) {
            putMeta();
            logger.warn(message, t);
            removeMeta();
        }
    }

    public void error(String message) {
        if (logger.isErrorEnabled()) {
            putMeta();
            logger.error(message);
            removeMeta();
        }
    }

    public void error(String message, Throwable t) {
        if (logger.isErrorEnabled()) {
            putMeta();
            logger.error(message, t);
            removeMeta();
        }
    }

    private void putMeta() {
        try {
            // A null copy means there is no context, so META is not set and the message is logged
            // without it.
            final Map<String, String> metadata = MDC.getCopyOfContextMap();

            if (metadata == null)
                return;

            // Example: MDC {customer=abc, PID=42, note=a b} gives customer=abc note="a b". Pair
            // order follows the copied map's iteration order.
            final String meta = metadata.entrySet().stream()
                                                   .filter(entry -> StringUtils.isNotBlank(entry.getKey())
                                                           && StringUtils.isNotBlank(entry.getValue())
                                                           && !"PID".equals(entry.getKey()))
                                                   .map(entry -> toKeyValuePair(entry.getKey(), entry.getValue()))
                                                   .collect(Collectors.joining(KEY_VALUE_SEPARATOR));

            MDC.put(MetadataKey.META.toString(), meta);
        }
        catch (Exception e) {
            logger.warn("Failed to populate META log element", e);
        }
    }

    private void removeMeta() {
        MDC.remove(MetadataKey.META.toString());
    }

    /**
     * A value containing a double quote is quoted and Java-escaped (say "hi" becomes key="say
     * \"hi\""). A value with whitespace only is quoted as is. Any other value stays bare.
     */
    private String toKeyValuePair(@NonNull String key, @NonNull String value) {
        if(StringUtils.contains(value, '"')) {
            return String.format("%s=\"%s\"", key, StringEscapeUtils.escapeJava(value));
        }
        else if(StringUtils.containsWhitespace(value)) {
            return String.format("%s=\"%s\"", key, value);
        }
        else {
            return String.format("%s=%s", key, value);
        }
    }
}
