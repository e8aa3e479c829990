package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.location.Organization;

/**
 * A delivery provider an organization offers its users' devices; it serves one device type.
 */
public class OrgUserServiceProvider extends AlarmPointModelObject {
    private static final long serialVersionUID = 1L;

    private String name;
    private DeviceType deviceType;
    private Organization organization;
    private UserServiceProvider userServiceProvider;
    /** A provider for system use is not offered to users. */
    private boolean forSystemUse;
    private boolean isDeleted;

    /**
     * A provider serves just this one device type.
     */
    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    /** A deleted provider is kept but no longer offered. */
    public boolean getIsDeleted() {
        // The get prefix makes the bean property name "isDeleted", not "deleted"; renaming the
        // method changes that name.
        return isDeleted;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return OrgUserServiceProvider.class;
    }
}
