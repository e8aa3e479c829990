package com.mitebex.apex.model.devices;

import java.util.LinkedHashSet;
import java.util.Set;

/** Reads device types written as text, such as a company constant listing them. */
public class DeviceTypeUtil {

    /** The device types a text named, and the names it held that are no device type. */
    public static class Results {
        /**
         * Linked sets keep the order of the text and drop repeated names.
         */
        private final Set<DeviceType> deviceTypes = new LinkedHashSet<DeviceType>();
        private final Set<String> unrecognizedDeviceTypes = new LinkedHashSet<String>();

        public Set<DeviceType> getDeviceTypes() {
            return deviceTypes;
        }

        public Set<String> getUnrecognizedDeviceTypes() {
            return unrecognizedDeviceTypes;
        }
    }

    /**
     * Reads a comma-separated list of device type names (such as "EMAIL, TEXT_PHONE"), matched
     * without regard to case; blank entries and a null text name nothing.
     */
    public static Results parseDeviceTypes(String deviceTypes) {
        Results results = new Results();
        if (deviceTypes == null) {
            return results;
        }
        // split drops trailing empty entries; inner ones like "A,,B" are skipped below.
        for (String name : deviceTypes.split(",")) {
            String trimmed = name.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            // Uppercased first so "email" matches EMAIL; unrecognized names keep their trimmed
            // original spelling.
            DeviceType type = DeviceType.convertToDeviceType(trimmed.toUpperCase());
            if (type == null) {
                results.unrecognizedDeviceTypes.add(trimmed);
            } else {
                results.deviceTypes.add(type);
            }
        }
        return results;
    }
}
