package com.mitebex.apex.model;

/**
 * The settings a person may keep per place of the user interface (PersonPlaceSettings), one
 * constant per place and setting name. The project names no place and no setting yet, so there is
 * no constant and every place setting is refused.
 */
public enum PlaceSetting {
    ;

    /**
     * Compared by exact, case-sensitive equals in PlaceSettingsUtil.
     */
    final String place;
    final String setting;

    private PlaceSetting(String place, String setting) {
        this.place = place;
        this.setting = setting;
    }
}
