package com.mitebex.apex.model;

import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;

import java.util.Map;

/**
 * Checks a person's place settings against the places and settings of {@link PlaceSetting}.
 */
public final class PlaceSettingsUtil {

    private PlaceSettingsUtil() {
    }

    /** The constant of the setting of the place, or null when the place has no such setting. */
    public static PlaceSetting getPlaceSettingEnumConstant(String place, String setting) {
        // A linear scan over all constants; a null place or setting never matches, so the result
        // is null.
        for (PlaceSetting placeSetting : PlaceSetting.values()) {
            if (placeSetting.place.equals(place) && placeSetting.setting.equals(setting)) {
                return placeSetting;
            }
        }
        return null;
    }

    /**
     * A new PersonPlaceSettings of the same person and place that keeps only the settings the place
     * has; the one given is left as it is.
     *
     * @throws AlarmPointInvalidDataException when no setting belongs to the place
     */
    public static PersonPlaceSettings sanitizePersonPlaceSetting(PersonPlaceSettings personPlaceSettings) {
        String place = personPlaceSettings.getPlace();
        // The place is known when any constant has it; a null or unknown place throws before
        // anything is copied.
        boolean knownPlace = false;
        for (PlaceSetting placeSetting : PlaceSetting.values()) {
            knownPlace |= placeSetting.place.equals(place);
        }
        if (!knownPlace) {
            throw new AlarmPointInvalidDataException("Unknown place of person settings: " + place);
        }

        // A new object, so the caller's settings map is left unchanged.
        PersonPlaceSettings sanitized = new PersonPlaceSettings();
        sanitized.setPersonId(personPlaceSettings.getPersonId());
        sanitized.setPlace(place);
        // Unknown setting names of a known place are dropped without error; only an unknown place
        // throws.
        for (Map.Entry<String, String> entry : personPlaceSettings.getSettings().entrySet()) {
            if (getPlaceSettingEnumConstant(place, entry.getKey()) != null) {
                sanitized.addSetting(entry.getKey(), entry.getValue());
            }
        }
        return sanitized;
    }
}
