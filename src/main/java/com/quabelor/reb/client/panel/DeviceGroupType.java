/*
 * Sorts device types into MOBILE, VOICE and OTHER buckets, each constant overriding
 * getMemberDeviceTypes with its fixed list. ALL keeps the default empty list. getTypeByMember maps
 * one device type to its bucket.
 */
package com.quabelor.reb.client.panel;

import com.mitebex.apex.model.devices.DeviceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum DeviceGroupType {
  ALL("ALL"),
  MOBILE("MOBILE") {
    @Override
    public List<DeviceType> getMemberDeviceTypes() {
      return Arrays.asList(DeviceType.ANDROID_PUSH, DeviceType.APPLE_PUSH, DeviceType.BLACKBERRY_PUSH,
          DeviceType.NUMERIC_PAGER, DeviceType.TEXT_PAGER, DeviceType.TEXT_PHONE);
    }
  },
  VOICE("VOICE") {
    @Override
    public List<DeviceType> getMemberDeviceTypes() {
      return Arrays.asList(DeviceType.VOICE, DeviceType.VOICE_IVR);
    }
  },
  OTHER("OTHER") {
    @Override
    public List<DeviceType> getMemberDeviceTypes() {
      return Arrays.asList(DeviceType.EMAIL, DeviceType.FAX);
    }
  };

  private String type;

  DeviceGroupType(String type) {
    this.type = type;
  }

  /**
   * Default for constants without an override, which here is only ALL; a new list is built on each
   * call.
   */
  public List<DeviceType> getMemberDeviceTypes() {
    return new ArrayList<>();
  }

  public String getType() {
    return type;
  }

  /**
   * Any type outside MOBILE and VOICE, such as EMAIL, GENERIC or null, yields OTHER, so this never
   * returns ALL.
   */
  public static DeviceGroupType getTypeByMember(DeviceType member) {
    if (MOBILE.getMemberDeviceTypes().contains(member)) {
      return MOBILE;
    } else if (VOICE.getMemberDeviceTypes().contains(member)) {
      return VOICE;
    } else {
      return OTHER;
    }
  }
}
