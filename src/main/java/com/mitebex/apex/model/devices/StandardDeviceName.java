/*
 * Holds a device name's name, device type and description behind the DeviceName interface. It can
 * be built empty and filled through the setters, or given all three values in one constructor
 * call.
 */
package com.mitebex.apex.model.devices;

/**
 * A device name every organization can take over.
 */
public class StandardDeviceName implements DeviceName {
    private long id;
    private String name;
    private DeviceType type;
    private String description;

    /**
     * Leaves name, type and description null and id at 0, so the setters must fill it before the
     * getters return anything.
     */
    public StandardDeviceName() {
    }

    /**
     * Sets the three visible fields together; id stays 0.
     */
    public StandardDeviceName(String name, DeviceType type, String description) {
        this.name = name;
        this.type = type;
        this.description = description;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public DeviceType getType() {
        return type;
    }

    public void setType(DeviceType type) {
        this.type = type;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
