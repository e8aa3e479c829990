package com.mitebex.apex.services.view;

import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;

import java.util.List;

/**
 * The service providers organizations reach devices through; the methods are those the device
 * service calls.
 */
public interface ServiceProviderService {

    /**
     * The provider is found by id alone. The list lookup names the organization and device type
     * instead.
     */
    OrgUserServiceProvider getOrgUserServiceProvider(long id);

    /** The organization's providers of the device type, deleted ones included. */
    List<OrgUserServiceProvider> getOrgUserServiceProviderByOrgNameDeviceType(String orgName, DeviceType deviceType);

    /** The short code compliance of the SMS provider the device is reached through. */
    ShortCodeCompliance getShortCodeCompliance(Device device);
}
