/*
 * Callback that receives a message's channel name and its text content.
 */
package com.quabelor.qless.event;

public interface EventHandler {

    public void onReceiveEvent(String channel, String eventContent);

}
