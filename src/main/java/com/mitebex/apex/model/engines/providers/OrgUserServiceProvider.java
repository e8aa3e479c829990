package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.devices.DeviceType;

/**
 * A delivery provider an organization offers its users' devices; it serves one device type.
 */
public class OrgUserServiceProvider extends AlarmPointModelObject {
    private static final long serialVersionUID = 1L;

    private DeviceType deviceType;

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return OrgUserServiceProvider.class;
    }
}
