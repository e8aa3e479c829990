/*
 * Holds the devices and device groups a user can choose from, keyed by name, with the selected and
 * visible flags kept on each DeviceName and DeviceNameGroup object. addAvailableDevice fills three
 * maps. The update methods then look objects up by name and set flags on them, ignoring names that
 * were never added. The query methods scan availableDevices to collect or test selected and
 * visible devices. The getters return the live maps, so callers share state with this filter.
 */
package com.quabelor.reb.client.deploy;

import com.google.common.collect.ImmutableList;
import com.mitebex.apex.model.devices.DeviceType;
import com.quabelor.reb.helper.ListUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceFilter implements Serializable {

  private static final long serialVersionUID = 452206043896953317L;

  /**
   * addAvailableDevice drops devices whose type is not listed here; for example a NUMERIC_PAGER
   * device never reaches the maps.
   */
  public final static List<DeviceType> SUPPORTED_DEVICE_TYPES = ImmutableList.of(DeviceType.EMAIL,
      DeviceType.TEXT_PHONE, DeviceType.TEXT_PAGER, DeviceType.VOICE, DeviceType.FAX, DeviceType.APPLE_PUSH,
      DeviceType.GENERIC, DeviceType.ANDROID_PUSH, DeviceType.BLACKBERRY_PUSH, DeviceType.VOICE_IVR);

  /**
   * Keyed by the group object itself, so lookups rely on how DeviceNameGroup implements equals and
   * hashCode.
   */
  private Map<DeviceNameGroup, List<DeviceName>> availableDeviceNamesByGroup = new HashMap<>();
  private Map<String, DeviceNameGroup> availableDeviceGroups = new HashMap<>();
  /**
   * Keyed by device name; a second device with the same name replaces the first here, while both
   * stay in the group's list.
   */
  private Map<String, DeviceName> availableDevices = new HashMap<>();
  private Map<Long, Boolean> storedDeviceIds = new HashMap<>();

  /**
   * Filter-wide flag, separate from the per-device visibility tested by hasVisibleDevices.
   */
  private boolean visible = true;

  public void addAvailableDevice(DeviceNameGroup deviceNameGroup, DeviceName deviceName) {
    // The group is registered even when the device is null or unsupported, so such a group appears
    // in availableDeviceGroups but has no entry in availableDeviceNamesByGroup.
    availableDeviceGroups.put(deviceNameGroup.getName(), deviceNameGroup);
    if (null != deviceName && SUPPORTED_DEVICE_TYPES.contains(deviceName.getType())) {
      availableDevices.put(deviceName.getName(), deviceName);
      if (availableDeviceNamesByGroup.containsKey(deviceNameGroup)) {
        availableDeviceNamesByGroup.get(deviceNameGroup).add(deviceName);
      }
      else {
        List<DeviceName> names = new ArrayList<>();
        names.add(deviceName);
        availableDeviceNamesByGroup.put(deviceNameGroup, names);
      }
    }
  }

  public void updateSelectedDevice(String deviceName, boolean selected) {
    if (availableDevices.containsKey(deviceName)) {
      availableDevices.get(deviceName).setSelected(selected);
    }
  }

  public void updateSelectedDeviceGroup(String deviceGroupName, boolean selected) {
    if (availableDeviceGroups.containsKey(deviceGroupName)) {
      availableDeviceGroups.get(deviceGroupName).setSelected(selected);
    }
  }

  public void updateDeviceVisibility(String deviceName, boolean visible) {
    if (availableDevices.containsKey(deviceName)) {
      availableDevices.get(deviceName).setVisible(visible);
    }
  }

  public void updateDeviceGroupVisibility(String deviceGroupName, boolean visible) {
    if (availableDeviceGroups.containsKey(deviceGroupName)) {
      availableDeviceGroups.get(deviceGroupName).setVisible(visible);
    }
  }

  public void resetSelectedDevices() {
    for (Map.Entry<String, DeviceName> d : availableDevices.entrySet()) {
      d.getValue().setSelected(false);
    }
  }

  /**
   * Names are comma-joined in HashMap iteration order, which is unspecified.
   */
  public String getSelectedDeviceNamesAsString() {
    return ListUtil.listToString(this.getSelectedDeviceNames(), ",");
  }

  public List<String> getSelectedDeviceNames() {
    List<String> selectedDeviceNames = new ArrayList<>();
    for (Map.Entry<String, DeviceName> d : availableDevices.entrySet()) {
      if (d.getValue().isSelected()) {
        selectedDeviceNames.add(d.getValue().getName());
      }
    }
    return selectedDeviceNames;
  }

  /**
   * Returned as a set, so selected devices that share an id are reported once.
   */
  public Set<Long> getSelectedDeviceNameIds() {
    Set<Long> selectedDeviceNameIds = new HashSet<>();
    for (Map.Entry<String, DeviceName> d : availableDevices.entrySet()) {
      if (d.getValue().isSelected()) {
        selectedDeviceNameIds.add(d.getValue().getId());
      }
    }
    return selectedDeviceNameIds;
  }

  /**
   * Stops scanning at the first selected device; false when no devices were added.
   */
  public boolean hasSelectedDevices() {
    boolean hasSelectedDevices = false;
    for (Map.Entry<String, DeviceName> d : availableDevices.entrySet()) {
      if (d.getValue().isSelected()) {
        hasSelectedDevices = true;
        break;
      }
    }
    return hasSelectedDevices;
  }

  public boolean hasVisibleDevices() {
    boolean hasVisibleDevices = false;
    for (Map.Entry<String, DeviceName> d : availableDevices.entrySet()) {
      if (d.getValue().isVisible()) {
        hasVisibleDevices = true;
        break;
      }
    }
    return hasVisibleDevices;
  }

  /**
   * Returns the internal map itself, so changes by the caller alter this filter.
   */
  public Map<DeviceNameGroup, List<DeviceName>> getAvailableDeviceNamesByGroup() {
    return availableDeviceNamesByGroup;
  }

  public Map<String, DeviceName> getAvailableDevices() {
    return availableDevices;
  }

  public Map<String, DeviceNameGroup> getAvailableDeviceGroups() {
    return availableDeviceGroups;
  }

  public DeviceNameGroup getAvailableDeviceGroup(String groupName) {
    return availableDeviceGroups.get(groupName);
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public Map<Long, Boolean> getStoredDeviceIds() {
    return storedDeviceIds;
  }

  public void setStoredDeviceIds(Map<Long, Boolean> storedDeviceIds) {
    this.storedDeviceIds = storedDeviceIds;
  }
}
