/*
 * Pins down how organization quotas and session settings behave and how DeviceType finds its
 * constants. Quotas are changed by type name, and the steps in the first test trace how letter
 * case and a quota the organization lacks are handled.
 */
package com.mitebex.apex.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.location.OrgQuota;
import com.mitebex.apex.model.location.Organization;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

class OrganizationAndDeviceTypeTest {

    @Test
    void quotasGoUpAndDownByTypeName() {
        Organization organization = new Organization();
        // A new organization already lists four web quotas yet reports that no quota values are
        // set.
        assertEquals(4, organization.getWebOrgQuotas().size());
        assertFalse(organization.isSetQuotaValues());

        Set<OrgQuota> quotas = new HashSet<>();
        quotas.add(new OrgQuota(QuotaType.MAX_USERS.toString(), 5));
        organization.setOrgQuotas(quotas);
        // Starting at 5, increases by max_users and MAX_USERS and one decrease give 6, so the type
        // name is matched without regard to case.
        organization.increaseQuota("max_users");
        organization.increaseQuota("MAX_USERS");
        organization.decreaseQuota("MAX_USERS");
        // Increasing a quota the organization does not hold adds nothing, so MAX_GROUPS is still
        // null below.
        organization.increaseQuota("MAX_GROUPS");

        assertEquals(6, organization.getQuota(QuotaType.MAX_USERS).getQuotaValue());
        assertTrue(organization.hasQuota(QuotaType.MAX_USERS));
        assertNull(organization.getQuota(QuotaType.MAX_GROUPS));
        assertTrue(organization.isSetQuotaValues());
    }

    @Test
    void sessionTimeoutMustStayWithinItsBounds() {
        Organization organization = new Organization();
        // Setting null is expected to restore the default of 30 minutes.
        organization.setSessionTimeoutMinutes(null);
        assertEquals(30, organization.getSessionTimeoutMinutes());
        // 61 minutes is out of range, and a name of 256 characters is too long.
        assertThrows(AlarmPointInvalidArgumentException.class, () -> organization.setSessionTimeoutMinutes(61));
        assertThrows(AlarmPointInvalidArgumentException.class, () -> organization.setName("x".repeat(256)));
    }

    @Test
    void deviceTypesAreFoundByCodeAndByName() {
        // Codes 10 and 14 are looked up as shorts.
        assertEquals(DeviceType.APPLE_PUSH, DeviceType.getType((short) 10));
        assertEquals(DeviceType.VOICE_IVR, DeviceType.getType((short) 14));
        assertEquals(DeviceType.VOICE, DeviceType.get("voice"));
        assertNull(DeviceType.get("pigeon"));
        // get finds VOICE by its lower-case name, while convertToDeviceType returns null for the
        // same word.
        assertNull(DeviceType.convertToDeviceType("voice"));
        assertEquals("Text Phone", DeviceType.TEXT_PHONE.getFormattedName());
        assertTrue(DeviceType.isVoice(DeviceType.VOICE_IVR));
        // VIRTUAL is left out of the names offered for viewing.
        assertFalse(DeviceType.getViewableDeviceTypeNames().contains("VIRTUAL"));
    }
}
