package com.quabelor.reb.client.event;

import com.quabelor.reb.client.panel.ResponseChoice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The response choices an event offers, as kept in JSON in the event's metadata. */
public class EventResponseChoices implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Starts empty and has no setter; callers add and remove through the returned live list.
   */
  private List<ResponseChoice> responseChoices = new ArrayList<>();

  public List<ResponseChoice> getResponseChoices() {
    return responseChoices;
  }
}
