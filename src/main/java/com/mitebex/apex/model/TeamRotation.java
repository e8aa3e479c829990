package com.mitebex.apex.model;

import java.io.Serializable;

/**
 * Whether the team member at the same position takes part in the team's rotation.
 */
public class TeamRotation implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean inRotation;

    /**
     * A new entry is out of rotation (false) until set.
     */
    public TeamRotation() {
    }

    public TeamRotation(boolean inRotation) {
        this.inRotation = inRotation;
    }

    public boolean getInRotation() {
        return inRotation;
    }

    public void setInRotation(boolean inRotation) {
        this.inRotation = inRotation;
    }
}
