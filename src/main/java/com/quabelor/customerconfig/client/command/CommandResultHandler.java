package com.quabelor.customerconfig.client.command;

import com.quabelor.customerconfig.client.LogMessageBuilder;

import org.slf4j.Logger;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * Prevents verbose boilerplate logging across various command implementations.
 */
final class CommandResultHandler {

    private CommandResultHandler() {
    }

    /**
     * Standard exception handling for service methods
     *
     * @param logMessageBuilder The builder that already has all the request attributes pre entered/
     * @param e                 The exception caught on the request.
     * @param logger            The logger to use.
     */
    public static void handleException(final LogMessageBuilder logMessageBuilder,
                                       final Exception e, final Logger logger) {
        handleException(logMessageBuilder, e, logger, false);
    }

    /**
     * Standard exception handling for service methods
     *
     * @param logMessageBuilder          The builder that already has all the request attributes pre entered/
     * @param e                          The exception caught on the request.
     * @param logger                     The logger to use.
     * @param httpErrorInsteadOfWarnning If HTTP status errors are logged as error instead of warn
     */
    static void handleException(final LogMessageBuilder logMessageBuilder,
                                final Exception e, final Logger logger, boolean httpErrorInsteadOfWarnning) {
        if (e instanceof HttpStatusCodeException) {
            // Status errors log only the code, without a stack trace; any other exception is
            // logged as error with its trace.
            String logMessage = logMessageBuilder.withKeyValue(LogMessageBuilder.KEY_STATUSCODE, ((HttpStatusCodeException) e).getStatusCode()).build();
            // The caller chooses the level, so expected misses such as lookups can be raised to
            // error while other commands only warn.
            if (httpErrorInsteadOfWarnning) logger.error(logMessage); else logger.warn(logMessage);
        } else {
            logger.error(logMessageBuilder.build(), e);
        }
    }

    /**
     * Logs the success with "2XX" as status code. Use
     * {@link #handleSuccess(LogMessageBuilder, ResponseEntity, Logger)} instead when a response is available.
     *
     * @param logMessageBuilder The builder that already has all the request attributes pre entered/
     * @param logger            The logger to use.
     */
    public static void handleSuccess(final LogMessageBuilder logMessageBuilder, final Logger logger) {
        // Used where the call returns no response entity, such as delete, so the exact code is
        // unknown.
        handleSuccess(logMessageBuilder, "2XX", logger);
    }

    /**
     * Logs the success with the status code of the given response.
     *
     * @param logMessageBuilder The builder that already has all the request attributes pre entered/
     * @param responseEntity    The response delivered
     * @param logger            The logger to use.
     */
    public static void handleSuccess(final LogMessageBuilder logMessageBuilder,
                                     final ResponseEntity<?> responseEntity, final Logger logger) {
        handleSuccess(logMessageBuilder, responseEntity.getStatusCode(), logger);
    }

    /**
     * Standard logging for successful attempts (e.g. after {@link RestTemplate} call.)
     *
     * @param logMessageBuilder The builder that already has all the request attributes pre entered/
     * @param statusCode        Use to record which 200 status code was returned, or use as string "2XX"
     * @param logger            The logger to use.
     */
    public static void handleSuccess(final LogMessageBuilder logMessageBuilder,
                                     final Object statusCode, final Logger logger) {
        // The builder is changed in place, so it must not be reused for another message
        // afterwards.
        logMessageBuilder.withKeyValue(LogMessageBuilder.KEY_STATUSCODE, statusCode);
        // Successes log only at debug level.
        logger.debug(logMessageBuilder.build());
    }
}
