package com.quabelor.qless.event;

import com.quabelor.qless.Context;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

/**
 * Runs one background thread that blocks in a Redis subscribe on the given channel plus a private
 * control channel, and passes each message to the registered handlers.
 */
public class EventListener {

    private static Logger logger = LoggerFactory.getLogger(EventListener.class);

    private static final long WAIT_UNSUBSCRIBE_TIMEOUT = TimeUnit.SECONDS.toMillis(5);
    private static final String DISCONNECT_MESSAGE = "disconnect";
    private Thread eventWorker;
    private final Context context;
    private final String channel;
    /**
     * Random per-instance control channel. stop() publishes to it so the subscriber thread
     * unsubscribes itself and no other thread touches its connection.
     */
    private final String myChannel = UUID.randomUUID().toString();
    /**
     * Copy-on-write, so handlers can be added or removed while the subscriber thread iterates them
     * in onEvent; each dispatch sees a snapshot.
     */
    private final List<EventHandler> eventHandlers = new CopyOnWriteArrayList<EventHandler>();
    private XQPubSub pubsub;
    private boolean started;

    public class XQPubSub extends JedisPubSub {

        @Override
        public void onMessage(String channel, String message) {
            if (logger.isDebugEnabled()) {
                logger.debug("Receive message from {}: {}", channel, message);
            }
            // Exceptions are logged and swallowed so the subscribe loop keeps running. An
            // exception from one handler skips the later handlers for that message.
            try {
                // When processing the message (or EventListener is stopped), the connection could be broken.
                // So, some API returning null may be a good way to trap the returning value. Moreover,
                // Catching "message" announced by me is a right way to prevent an exception caused by Lua communication by QLess.
                if (channel.equalsIgnoreCase(myChannel) && message.equalsIgnoreCase(DISCONNECT_MESSAGE)) {
                    // Unsubscribing both channels ends the blocking subscribe call, which lets the
                    // worker thread finish.
                    pubsub.unsubscribe(channel, myChannel);
                } else {
                    onEvent(channel, message);
                }
            } catch (Exception ex) {
                // We could not fix this exception.. so the fair way is to log.
                logger.error("Failed to process message: {}", ex.getMessage());
            }
        }

        /**
         * Pattern messages are only logged; they never reach the handlers.
         */
        @Override
        public void onPMessage(String pattern, String channel, String message) {
            if (logger.isDebugEnabled()) {
                logger.debug("Receive pmessage from {}: {}", channel, message);
            }
        }

        @Override
        public void onSubscribe(String channel, int subscribedChannels) {
            if (logger.isDebugEnabled()) {
                logger.debug("Receive subscribe {}: {}", channel, subscribedChannels);
            }
        }

        @Override
        public void onUnsubscribe(String channel, int subscribedChannels) {
            if (logger.isDebugEnabled()) {
                logger.debug("Receive unsubscribe {}: {}", channel, subscribedChannels);
            }
        }

        @Override
        public void onPUnsubscribe(String pattern, int subscribedChannels) {
            if (logger.isDebugEnabled()) {
                logger.debug("Receive punsubscribe {}: {}", pattern, subscribedChannels);
            }
        }

        @Override
        public void onPSubscribe(String pattern, int subscribedChannels) {
            if (logger.isDebugEnabled()) {
                logger.debug("Receive psubscribe {}: {}", pattern, subscribedChannels);
            }
        }
    }

    public EventListener(Context context, String channel) {
        this.context = context;
        this.channel = channel;
        this.pubsub = new XQPubSub();
    }

    /**
     * Register an Event Handler.
     *
     * @param handler
     */
    public void registerEventHandler(EventHandler handler) {
        getEventHandlers().add(handler);
    }

    /**
     * Unregister an Event Handler. Returns true if the given handler can be found and remove it successfully.
     *
     * @param handler
     * @return true/false
     */
    public boolean unregisterEventHandler(EventHandler handler) {
        return getEventHandlers().remove(handler);
    }

    /**
     * Start to Listen the event.
     */
    public synchronized void start() {
        // Calling start while already started does nothing.
        if (!started) {
            this.eventWorker = new Thread(new Runnable() {

                @Override
                public void run() {
                    // subscribe holds this thread until both channels are unsubscribed or the
                    // connection fails; a failure is only logged and the thread ends.
                    try {
                        logger.debug("Subscript channels");
                        // Block the thread
                        getContext().getEventJedis().subscribe(pubsub, channel, myChannel);
                    } catch (Exception ex) {
                        logger.error("Failed to subscript channels", ex);
                    }
                }
            });
            this.eventWorker.start();
            logger.debug("Event Listener started");
            started = true;
        }
    }

    /**
     * Stop to Listen the event.
     */
    public synchronized void stop() {
        // Calling stop when not started does nothing.
        if (started) {
            Jedis jedis = null;
            try {
                // Publish message to myChannel to unsubscribe.
                // Note, Jedis uses blocking I/O and a single Jedis instance/connection is NOT thread safe.
                // So, it is dangerous to unsubscribe in a different thread. And cause IOException.
                jedis = getContext().borrowJedis();
                // The publish goes through a separately borrowed pooled connection, because the
                // event connection is held by the blocked subscribe.
                jedis.publish(myChannel, DISCONNECT_MESSAGE);
                
                getContext().returnJedis(jedis);
            } catch (Exception ex) {
				// We could not fix this exception.
				logger.info("Unsubscribe causes exception: {}", ex.getMessage());
				// A connection that failed is handed back as broken, not as reusable.
				if (jedis != null) {
					getContext().returnBrokenJedis(jedis);
				}
            }
            // The event connection is closed after at most five seconds whether or not the worker
            // ended, which forces a still-blocked subscribe to return.
            try {
                // wait a little
                eventWorker.join(WAIT_UNSUBSCRIBE_TIMEOUT);

                // close the jedis connection instead
                getContext().closeEventJedis();
            } catch (Exception ex) {
                // We could not fix this exception.. so the fair way is to log.
                logger.info("Close event jedis causes exception: {}", ex.getMessage());
            }

            // On interrupt the flag is cleared and stop carries on, so handlers are still cleared
            // and started is reset.
            try {
                // Waits with no time limit for the worker to exit.
                eventWorker.join();
            } catch (InterruptedException e) {
                // We could not fix this exception anyway.
                Thread.interrupted();
            }
            logger.debug("Event listener stopped");

            // Handlers are dropped on stop, so after a later start nothing is delivered until
            // handlers are registered again.
            getEventHandlers().clear();

            started = false;
        }
    }

    private Context getContext() {
        return this.context;
    }

    private void onEvent(String channel, String eventContent) {
        for (EventHandler h : getEventHandlers()) {
            h.onReceiveEvent(channel, eventContent);
        }
    }

    private List<EventHandler> getEventHandlers() {
        return this.eventHandlers;
    }
}
