/*
 * A serializable entry for a device filter, holding a device's id, name and type with a selected
 * flag and a visible flag.
 */
package com.quabelor.reb.client.deploy;

import com.mitebex.apex.model.devices.DeviceType;

import java.io.Serializable;

/** A device name offered in a device filter, with whether it is selected and shown. */
public class DeviceName implements Serializable {

  private static final long serialVersionUID = 1L;

  private Long id;
  private String name;
  private DeviceType type;
  private boolean selected;
  /**
   * Starts true, so a new entry is shown until setVisible(false) is called; selected starts false.
   */
  private boolean visible = true;

  /**
   * Leaves id, name and type null and keeps the default values of both flags.
   */
  public DeviceName() {
  }

  public DeviceName(Long id, String name, DeviceType type) {
    this.id = id;
    this.name = name;
    this.type = type;
  }

  public Long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public DeviceType getType() {
    return type;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }
}
