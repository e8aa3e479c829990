package com.quabelor.reb.services;

import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.devices.TextPhoneDevice;
import com.mitebex.apex.services.view.DeviceService;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;

import java.util.Collections;
import java.util.List;

/**
 * Checks, on the server, the devices a user saves before they are stored: the same checks the
 * client makes, so a request that skipped them is still refused.
 */
public class DeviceServerSideValidation {

  private final DeviceService deviceService;

  public DeviceServerSideValidation(DeviceService deviceService) {
    this.deviceService = deviceService;
  }

  /**
   * One result per device, under its name: an error when the device has no name, or when it is a
   * text phone whose number or country code the device service rejects.
   */
  public ValidationResults validateDevices(List<Device> devices) {
    ValidationResults results = new ValidationResults();
    for (Device device : devices) {
      // Results are keyed by device name, so two devices with the same name give two results under
      // one id.
      ValidationResult result = new ValidationResult(device.getName());
      // A device without a name is not checked as a text phone, so each device gets at most one
      // message.
      if (device.getName().isEmpty()) {
        // The argument is the literal field name, while a phone error names the device.
        result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD, Collections.singletonList("name"));
      } else if (device instanceof TextPhoneDevice && !deviceService.validateTextPhone((TextPhoneDevice) device)) {
        result.addErrorMessage(ValidationMessageKey.INVALID_PHONE_NUMBER, Collections.singletonList(device.getName()));
      }
      results.add(result);
    }
    return results;
  }
}
