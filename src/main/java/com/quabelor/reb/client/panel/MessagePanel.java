/*
 * Holds a panel's id, owning application id and name in final fields, with the Presentation that
 * supplies its SMS, e-mail and voice texts per language.
 */
package com.quabelor.reb.client.panel;

import java.io.Serializable;

/** A message panel of an application: a named message form with its presentation. */
public class MessagePanel implements Serializable {

  private static final long serialVersionUID = 1L;

  private final long id;
  private final long applicationId;
  private final String name;
  /**
   * The same Presentation the caller passed, so changes to its lists show through this panel.
   */
  private final Presentation presentation;

  public MessagePanel(long id, long applicationId, String name, Presentation presentation) {
    this.id = id;
    this.applicationId = applicationId;
    this.name = name;
    this.presentation = presentation;
  }

  public long getId() {
    return id;
  }

  public long getApplicationId() {
    return applicationId;
  }

  public String getName() {
    return name;
  }

  public Presentation getPresentation() {
    return presentation;
  }
}
