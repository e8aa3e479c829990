package com.quabelor.reb.client.user;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of a users export, one column map per user.
 */
public class UsersExportDTO {

    private static final String EXTENSION = " ext: ";

    private final List<Map<String, String>> users = new ArrayList<Map<String, String>>();

    /**
     * Adds a user's row: the basic columns, then the device columns (null when the requester may
     * not see them), then the custom fields. Device addresses lose their phone extension when
     * phone extensions are not enabled.
     */
    public void addUser(Map<String, String> basicData, Map<String, String> deviceData, Map<String, String> customFieldData,
            boolean isPhoneExtensionsEnabled) {
        // The LinkedHashMap copy keeps the column order basic, device, custom, and leaves the
        // caller's map unchanged.
        Map<String, String> row = new LinkedHashMap<String, String>(basicData);
        if (deviceData != null) {
            for (Map.Entry<String, String> device : deviceData.entrySet()) {
                String value = device.getValue();
                if (!isPhoneExtensionsEnabled && value != null && value.contains(EXTENSION)) {
                    // Cuts at the first " ext: ", so "555 1234 ext: 12" becomes "555 1234".
                    value = value.substring(0, value.indexOf(EXTENSION));
                }
                row.put(device.getKey(), value);
            }
        }
        if (customFieldData != null) {
            // Custom fields come last, so a custom field with the same column name replaces a
            // basic or device value.
            row.putAll(customFieldData);
        }
        users.add(row);
    }
}
