package com.quabelor.reb.util;

import com.mitebex.apex.model.devices.OrgDeviceName;
import com.quabelor.reb.client.deploy.DeviceFilter;
import com.quabelor.reb.client.deploy.DeviceName;
import com.quabelor.reb.client.deploy.DeviceNameGroup;
import com.quabelor.reb.client.panel.DeviceGroupType;

import java.util.List;

/** Helpers that turn server model objects into the relevance engine's message settings. */
public final class RelevanceEngineUtility {

  private RelevanceEngineUtility() {
  }

  /**
   * A device filter that offers and selects exactly the given device names, each in the group of
   * its DeviceGroupType; a message sent with it goes only to devices of those names.
   */
  public static DeviceFilter getDeviceFilter(List<OrgDeviceName> deviceNames) {
    DeviceFilter filter = new DeviceFilter();
    for (OrgDeviceName deviceName : deviceNames) {
      String groupName = DeviceGroupType.getTypeByMember(deviceName.getType()).getType();
      DeviceNameGroup group = filter.getAvailableDeviceGroup(groupName);
      filter.addAvailableDevice(group != null ? group : new DeviceNameGroup(groupName),
          new DeviceName(deviceName.getId(), deviceName.getName(), deviceName.getType()));
      filter.updateSelectedDevice(deviceName.getName(), true);
    }
    return filter;
  }
}
