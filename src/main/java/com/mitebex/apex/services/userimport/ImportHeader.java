package com.mitebex.apex.services.userimport;

import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.devices.OrgDeviceName;

/**
 * One column of a user upload file: a fixed column, a device of the organization (named by its
 * device name) or one of its custom fields (named by the field).
 */
public class ImportHeader {

    /** The kinds of columns; the fixed ones are found by their title, ignoring case. */
    public enum HeaderType {
        OPERATION("Operation"),
        USER_ID("User"),
        FIRST_NAME("First Name"),
        LAST_NAME("Last Name"),
        SITE("Site"),
        ROLE("Role"),
        LANGUAGE("Language"),
        TIMEZONE("Time Zone"),
        SUPERVISOR("Supervisor"),
        /**
         * DEVICE and CUSTOM_FIELD have no title, so fromExternalForm never returns them.
         */
        DEVICE(null),
        CUSTOM_FIELD(null);

        private final String externalForm;

        HeaderType(String externalForm) {
            this.externalForm = externalForm;
        }

        /** The column title in the file; null for devices and custom fields. */
        public String getExternalForm() {
            return externalForm;
        }

        /** The fixed column with that title, or null. */
        static HeaderType fromExternalForm(String title) {
            for (HeaderType type : values()) {
                // The null check skips the two untitled kinds. A null title matches nothing,
                // because equalsIgnoreCase(null) is false.
                if (type.externalForm != null && type.externalForm.equalsIgnoreCase(title)) {
                    return type;
                }
            }
            // Null means the title names no fixed column. For example, "first name" gives
            // FIRST_NAME, but "First-Name" gives null.
            return null;
        }
    }

    private final HeaderType type;
    private final String description;
    private final OrgDeviceName deviceName;
    private final CustomField customField;

    /**
     * Nothing is checked against the type; the getters return whatever was passed, null included.
     */
    ImportHeader(HeaderType type, String description, OrgDeviceName deviceName, CustomField customField) {
        this.type = type;
        this.description = description;
        this.deviceName = deviceName;
        this.customField = customField;
    }

    public HeaderType getType() {
        return type;
    }

    /** The column title as the file gives it. */
    public String getDescription() {
        return description;
    }

    public OrgDeviceName getDeviceName() {
        return deviceName;
    }

    public CustomField getCustomField() {
        return customField;
    }
}
