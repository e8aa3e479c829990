/*
 * Logs a cache action for one resource name: at debug level when no exception is passed, otherwise
 * at warn level with the exception attached.
 */
package com.quabelor.customerconfig.client.http;

import com.quabelor.customerconfig.client.LogMessageBuilder;

import org.slf4j.Logger;

public class CachingLogHelper {

    public static void log( Logger logger, LogMessageBuilder.Action action, String resource, Exception e ) {
        String message = LogMessageBuilder.builder()
                .withAction( action )
                .withQuotedKeyValue( "ccCacheResourceName", resource )
                .build();

        if ( e == null ) {
            logger.debug( message );
        }
        else {
            logger.warn( message, e );
        }
    }
}
