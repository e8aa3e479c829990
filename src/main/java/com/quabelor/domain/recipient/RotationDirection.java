/*
 * Two rotation orders. toString gives the raw constant name, getFormattedName gives a fixed label
 * for each constant, and getRotationDirections hands out one shared collection holding both
 * constants.
 */
package com.quabelor.domain.recipient;

import java.util.ArrayList;
import java.util.Collection;

public enum RotationDirection {
    SECOND_TO_FIRST, LAST_TO_FIRST;

    /**
     * Built once by the static block below, in declaration order. getRotationDirections returns
     * this same ArrayList object, not a copy, so any change a caller makes is seen by every later
     * caller.
     */
    private static Collection<RotationDirection> ROTATION_DIRECTIONS = new ArrayList<RotationDirection>();
    static {
        ROTATION_DIRECTIONS.add(SECOND_TO_FIRST);
        ROTATION_DIRECTIONS.add(LAST_TO_FIRST);
    }

    @Override
    public String toString() {
        return getName();
    }
    
    /**
     * Get the string representation of the enum
     *
     * @return String name of the enum
     */
    public String getName() {
        return name();
    }
    
    public String getFormattedName() {
        // Both existing constants have explicit labels with a lowercase "to". The default branch
        // runs only for a constant that has no case of its own.
        switch (this) {
            case SECOND_TO_FIRST:
                return "Second to First";
            case LAST_TO_FIRST:
                return "Last to First";
            default:
                // Same conversion as in the other enums: the first letter is kept, underscores
                // become spaces and word starts are uppercased. A hypothetical FIRST_TO_LAST would
                // give "First To Last", with a capital "To" unlike the fixed labels.
                StringBuffer buf = new StringBuffer(getName());
                boolean seenUnderscore = false;
                for (int i = 1; i < buf.length(); i++) {
                    char ch = buf.charAt(i);
                    if (ch == '_') {
                        buf.setCharAt(i, ' ');
                        seenUnderscore = true;
                    } else {
                        if (seenUnderscore) {
                            buf.setCharAt(i, Character.toUpperCase(ch));
                            seenUnderscore = false;
                        } else {
                            buf.setCharAt(i, Character.toLowerCase(ch));
                        }
                    }
                }
                return buf.toString();
        }
    }
    
    /**
     * Returns the shared static list described above.
     */
    public static Collection<RotationDirection> getRotationDirections() {
        return ROTATION_DIRECTIONS;
    }

}
