package com.quabelor.reb.client.system;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A custom section of a system message panel: the properties its messages fill. */
public class SystemPanelSection implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Final and never replaced; items are added and removed through the live list getItems returns.
   */
  private final List<SystemPanelSectionItem> items = new ArrayList<>();

  public List<SystemPanelSectionItem> getItems() {
    return items;
  }
}
