package com.quabelor.reb.util;

import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.SubscriptionFormDeviceFilter;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.quabelor.reb.client.deploy.DeviceFilter;
import com.quabelor.reb.client.deploy.DeviceName;
import com.quabelor.reb.client.deploy.DeviceNameGroup;
import com.quabelor.reb.client.panel.DeviceGroupType;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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
      // The group is named after the DeviceGroupType that the device's type belongs to.
      String groupName = DeviceGroupType.getTypeByMember(deviceName.getType()).getType();
      // An existing group is reused, so devices of the same group type share one group.
      DeviceNameGroup group = filter.getAvailableDeviceGroup(groupName);
      filter.addAvailableDevice(group != null ? group : new DeviceNameGroup(groupName),
          new DeviceName(deviceName.getId(), deviceName.getName(), deviceName.getType()));
      // Selection is by name, so devices that share a name are selected together.
      filter.updateSelectedDevice(deviceName.getName(), true);
    }
    return filter;
  }

  /**
   * The names of the devices, among the organization's valid ones, that a subscription's
   * notifications go to: those of the device types the subscription filters on (any type when it
   * names none) that the subscription form's device filter allows (any, when it has none or it
   * names none).
   */
  public static Set<String> getSubscriptionDevices(Subscription subscription,
      SubscriptionFormDeviceFilter formDeviceFilter, List<OrgDeviceName> devices) {
    // A null or empty set of types allows devices of every type.
    Set<DeviceType> types = subscription.getDeviceFilterTypes();
    // Insertion order keeps the devices' order, and a repeated name is kept once.
    Set<String> names = new LinkedHashSet<>();
    for (OrgDeviceName device : devices) {
      boolean typeAllowed = types == null || types.isEmpty() || types.contains(device.getType());
      // A missing form filter, or one naming no devices, allows every device name.
      boolean formAllowed = formDeviceFilter == null || formDeviceFilter.getDeviceNames().isEmpty()
          || formDeviceFilter.getDeviceNames().contains(device.getName());
      if (typeAllowed && formAllowed) {
        names.add(device.getName());
      }
    }
    return names;
  }
}
