package com.quabelor.reb.client.application;

import java.io.Serializable;

/** An application of an organization: a named set of message panels. */
public class Application implements Serializable {

  private static final long serialVersionUID = 1L;

  private final long id;
  private final long orgId;

  public Application(long id, long orgId) {
    this.id = id;
    this.orgId = orgId;
  }

  public long getId() {
    return id;
  }

  public long getOrgId() {
    return orgId;
  }
}
