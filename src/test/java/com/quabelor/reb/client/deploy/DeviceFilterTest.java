/*
 * Tests how RelevanceEngineUtility.getDeviceFilter turns an organization's device names into a
 * DeviceFilter, and how DeviceGroupType maps device types to groups. The first test builds five
 * names with the name helper and checks the groups and selections the filter starts with. It then
 * applies updates, one of them for an unknown name, and resets the selection. The second test
 * checks getTypeByMember for several types and for null, and checks that ALL has no member types.
 */
package com.quabelor.reb.client.deploy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.quabelor.reb.client.panel.DeviceGroupType;
import com.quabelor.reb.util.RelevanceEngineUtility;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class DeviceFilterTest {

    /**
     * Sets only the id, name and type of the device name.
     */
    private static OrgDeviceName name(long id, String name, DeviceType type) {
        OrgDeviceName deviceName = new OrgDeviceName();
        deviceName.setId(id);
        deviceName.setName(name);
        deviceName.setType(type);
        return deviceName;
    }

    @Test
    void deviceNamesAreGroupedByTypeAndSelected() {
        DeviceFilter filter = RelevanceEngineUtility.getDeviceFilter(Arrays.asList(name(1, "Work Email", DeviceType.EMAIL),
            name(2, "SMS", DeviceType.TEXT_PHONE), name(3, "iPhone", DeviceType.APPLE_PUSH),
            name(4, "Desk Phone", DeviceType.VOICE), name(5, "Pager", DeviceType.NUMERIC_PAGER)));

        // The group names are compared as a set, so the order in which the filter holds its groups
        // is not tested.
        assertEquals(Set.of("OTHER", "MOBILE", "VOICE"), filter.getAvailableDeviceGroups().keySet());
        List<String> mobile = filter.getAvailableDeviceNamesByGroup().get(new DeviceNameGroup("MOBILE")).stream()
            .map(DeviceName::getName).collect(Collectors.toList());
        // The numeric pager is no supported type: its group is registered, the device is not.
        assertEquals(Arrays.asList("SMS", "iPhone"), mobile);
        assertNull(filter.getAvailableDevices().get("Pager"));
        // The four supported devices start selected; id 5 of the pager is absent.
        assertEquals(Set.of(1L, 2L, 3L, 4L), filter.getSelectedDeviceNameIds());
        // Split and compared as a set, so only membership is checked, not the order of names in
        // the comma-separated string.
        assertEquals(Set.of("Work Email", "SMS", "iPhone", "Desk Phone"),
            new HashSet<>(Arrays.asList(filter.getSelectedDeviceNamesAsString().split(","))));

        // A name the filter does not hold is passed to check that the call completes; nothing is
        // asserted about it.
        filter.updateSelectedDevice("Unknown", true);
        filter.updateDeviceVisibility("SMS", false);
        filter.updateSelectedDeviceGroup("VOICE", true);
        assertTrue(filter.getAvailableDeviceGroup("VOICE").isSelected());
        assertFalse(filter.getAvailableDevices().get("SMS").isVisible());
        // Hiding SMS still leaves other devices visible, so hasVisibleDevices stays true.
        assertTrue(filter.hasVisibleDevices());

        filter.resetSelectedDevices();
        assertFalse(filter.hasSelectedDevices());
        // With nothing selected, the joined string is empty rather than null.
        assertEquals("", filter.getSelectedDeviceNamesAsString());
    }

    @Test
    void groupTypeOfAnUnlistedDeviceTypeIsOther() {
        assertEquals(DeviceGroupType.MOBILE, DeviceGroupType.getTypeByMember(DeviceType.NUMERIC_PAGER));
        assertEquals(DeviceGroupType.VOICE, DeviceGroupType.getTypeByMember(DeviceType.VOICE_IVR));
        assertEquals(DeviceGroupType.OTHER, DeviceGroupType.getTypeByMember(DeviceType.GENERIC));
        // A null type falls back to OTHER, the same as an unlisted type.
        assertEquals(DeviceGroupType.OTHER, DeviceGroupType.getTypeByMember(null));
        assertTrue(DeviceGroupType.ALL.getMemberDeviceTypes().isEmpty());
    }
}
