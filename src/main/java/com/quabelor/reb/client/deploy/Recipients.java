package com.quabelor.reb.client.deploy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The recipients an application message is sent to, by target name ("owner|device" for a device). */
public class Recipients implements Serializable {

  private static final long serialVersionUID = 1L;

  private List<String> targetNames = new ArrayList<>();

  public List<String> getTargetNames() {
    return targetNames;
  }

  /**
   * Keeps the given list itself, not a copy; the getter returns that same live list.
   */
  public void setTargetNames(List<String> targetNames) {
    this.targetNames = targetNames;
  }
}
