package com.mitebex.apex.services;

import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.services.view.ServiceProviderService;
import com.mitebex.apex.services.view.ShortCodeCompliance;

import java.util.List;

/**
 * The service providers organizations offer their users' devices, through {@link OrganizationDAO}.
 */
public class ServiceProviderServiceImpl implements ServiceProviderService {

    private OrganizationDAO organizationDAO;

    @Override
    public OrgUserServiceProvider getOrgUserServiceProvider(long id) {
        return organizationDAO.getOrgUserServiceProvider(id);
    }

    /** The user level providers (not for system use); an unknown organization name throws AlarmPointNotFoundException. */
    @Override
    public List<OrgUserServiceProvider> getOrgUserServiceProviderByOrgNameDeviceType(String orgName, DeviceType deviceType) {
        // The organization is looked up by name first, so an unknown name throws before the
        // provider query runs.
        return organizationDAO.getUserLevelProvidersInOrgForDeviceType(organizationDAO.getOrganizationByName(orgName), deviceType);
    }

    /** SMS goes to text phones; they are compliant when their organization sends under short code compliance. */
    @Override
    public ShortCodeCompliance getShortCodeCompliance(Device device) {
        // Any other device type is NOT_COMPLIANT whatever its organization's setting. The
        // organization is read only for text phones, and it must be set for them.
        boolean compliant = device.getType() == DeviceType.TEXT_PHONE && device.getOrganization().getShortCodeCompliance();
        return compliant ? ShortCodeCompliance.COMPLIANT : ShortCodeCompliance.NOT_COMPLIANT;
    }

    public void setOrganizationDAO(OrganizationDAO organizationDAO) {
        this.organizationDAO = organizationDAO;
    }
}
