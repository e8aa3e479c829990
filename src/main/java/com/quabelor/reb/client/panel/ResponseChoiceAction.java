package com.quabelor.reb.client.panel;

/** What a response choice does to an event's notifications when a recipient picks it. */
public interface ResponseChoiceAction {
}
