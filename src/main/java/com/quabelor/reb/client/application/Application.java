package com.quabelor.reb.client.application;

import java.io.Serializable;

/** An application of an organization: a named set of message panels. */
public class Application implements Serializable {

  private static final long serialVersionUID = 1L;

  private final long id;
  private final long orgId;
  private final String name;

  /**
   * All fields are final with no setters. The fixed serialVersionUID keeps serialized instances
   * readable after recompiling.
   */
  public Application(long id, long orgId, String name) {
    this.id = id;
    this.orgId = orgId;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public long getId() {
    return id;
  }

  public long getOrgId() {
    return orgId;
  }
}
