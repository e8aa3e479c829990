/*
 * Holds shared RabbitMQ queue settings as an unmodifiable argument map: a 24-hour message TTL,
 * dead-lettering to exchange DLX with routing key dead.letter, and a maximum priority of 2.
 */
package com.quabelor.messaging.rabbitmq;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class RabbitCommons {

    public final static int MAX_RABBIT_LEVEL = 2;
    /**
     * The value is in milliseconds, the unit x-message-ttl expects: 24 hours converts to
     * 86,400,000.
     */
    public final static long DEFAULT_MSG_TIMEOUT_SEC = TimeUnit.MILLISECONDS.convert(24, TimeUnit.HOURS);
    public final static String DLX = "DLX";
    public final static String DEAD_LETTER = "dead.letter";

    @SuppressWarnings("serial")
    public final static Map<String, Object> DEFAULT_PROPERTIES = Collections.unmodifiableMap(new HashMap<String,Object>() {
        {
            put("x-message-ttl", DEFAULT_MSG_TIMEOUT_SEC );
            put("x-dead-letter-exchange", DLX);
            put("x-dead-letter-routing-key", DEAD_LETTER);
            put("x-max-priority", MAX_RABBIT_LEVEL);
        }
    });

}
