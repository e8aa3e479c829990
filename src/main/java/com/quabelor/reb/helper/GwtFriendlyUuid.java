package com.quabelor.reb.helper;

import java.io.Serializable;

/** A UUID kept as its text, so the web client can carry it without java.util.UUID. */
public class GwtFriendlyUuid implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * The no-arg constructor leaves uuid null, and nothing here checks the form of the text.
   */
  private String uuid;

  public GwtFriendlyUuid() {
  }

  public GwtFriendlyUuid(String uuid) {
    this.uuid = uuid;
  }

  public String getUuid() {
    return uuid;
  }
}
