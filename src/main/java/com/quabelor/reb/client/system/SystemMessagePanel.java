/*
 * Links a SystemMessageType to the id and Presentation of the panel used to send it, all in final
 * fields; the panel's per-language SMS, e-mail and voice texts come from that Presentation.
 */
package com.quabelor.reb.client.system;

import com.quabelor.reb.client.panel.Presentation;

import java.io.Serializable;

/** The message panel through which the system sends one type of system message. */
public class SystemMessagePanel implements Serializable {

  private static final long serialVersionUID = 1L;

  private final long id;
  private final SystemMessageType systemMessageType;
  /**
   * The same Presentation object the caller passed, so its lists can still be changed through it.
   */
  private final Presentation presentation;

  public SystemMessagePanel(long id, SystemMessageType systemMessageType, Presentation presentation) {
    this.id = id;
    this.systemMessageType = systemMessageType;
    this.presentation = presentation;
  }

  public long getId() {
    return id;
  }

  public SystemMessageType getSystemMessageType() {
    return systemMessageType;
  }

  public Presentation getPresentation() {
    return presentation;
  }
}
