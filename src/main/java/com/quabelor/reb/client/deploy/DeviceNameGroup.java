package com.quabelor.reb.client.deploy;

import java.io.Serializable;
import java.util.Objects;

/**
 * A group of device names in a device filter (one per DeviceGroupType), with whether it is
 * selected and shown. Groups of the same name are the same group.
 */
public class DeviceNameGroup implements Serializable {

  private static final long serialVersionUID = 1L;

  private String name;
  private boolean selected;
  private boolean visible = true;

  public DeviceNameGroup() {
  }

  /**
   * The name has no setter, so a group's hash code holds while it sits in a hash set.
   */
  public DeviceNameGroup(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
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

  @Override
  public boolean equals(Object other) {
    // Only the name counts; selection and visibility are ignored, and two groups with null names
    // are equal.
    return other instanceof DeviceNameGroup && Objects.equals(name, ((DeviceNameGroup) other).name);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(name);
  }
}
