/*
 * Checks both entry points with a place and setting the utility does not know: the lookup of a
 * constant returns null, even for two nulls, while sanitizing a person's settings throws an
 * invalid data exception.
 */
package com.mitebex.apex.model;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;

import org.junit.jupiter.api.Test;

/**
 * Place settings while the project names no place and no setting: all are refused.
 */
class PlaceSettingsUtilTest {

    @Test
    void anUnknownPairHasNoConstant() {
        assertNull(PlaceSettingsUtil.getPlaceSettingEnumConstant("somePlace", "someSetting"));
        // Null place and setting give null rather than an exception.
        assertNull(PlaceSettingsUtil.getPlaceSettingEnumConstant(null, null));
    }

    @Test
    void anUnknownPlaceIsInvalid() {
        // The settings carry an id, a place and one setting, so the place is what the check
        // rejects.
        PersonPlaceSettings settings = new PersonPlaceSettings();
        settings.setPersonId(7L);
        settings.setPlace("somePlace");
        settings.addSetting("someSetting", "value");
        assertThrows(AlarmPointInvalidDataException.class, () -> PlaceSettingsUtil.sanitizePersonPlaceSetting(settings));
    }
}
