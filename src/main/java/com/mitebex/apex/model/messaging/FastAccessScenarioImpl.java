/*
 * Keeps one fast-access assignment: a digit, its owner and the scenario it triggers. The setters
 * reject a digit outside 0 to 9 and a null owner or scenario, so isComplete is false only while
 * the owner or scenario has never been set. Unsaved assignments compare by all three values
 * through the base class's unsaved equality hooks.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.Person;
import java.util.Objects;

/**
 * A scenario on a phone digit (0 to 9) of its owner. Unsaved ones are equal when owner, digit and
 * scenario agree.
 */
public class FastAccessScenarioImpl extends AlarmPointModelObject implements FastAccessScenario {
    private static final long serialVersionUID = 1L;

    /**
     * Starts at 0, a valid digit, until setFastAccessNumber is called.
     */
    private int fastAccessNumber;
    private Person owner;
    private Scenario scenario;

    @Override
    public int getFastAccessNumber() {
        return fastAccessNumber;
    }

    @Override
    public void setFastAccessNumber(int fastAccessNumber) {
        // For example 10 or -1 throws AlarmPointInvalidArgumentException and keeps the previous
        // digit.
        if (fastAccessNumber < 0 || fastAccessNumber > 9) {
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_FACC_NUM));
        }
        this.fastAccessNumber = fastAccessNumber;
    }

    @Override
    public Person getOwner() {
        return owner;
    }

    @Override
    public void setOwner(Person owner) {
        if (owner == null) {
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_ORG_FSCE));
        }
        this.owner = owner;
    }

    @Override
    public Scenario getScenario() {
        return scenario;
    }

    @Override
    public void setScenario(Scenario scenario) {
        if (scenario == null) {
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_SCE_FSCE));
        }
        this.scenario = scenario;
    }

    @Override
    public boolean isComplete() {
        return owner != null && scenario != null;
    }

    @Override
    protected boolean unsavedEquals(AlarmPointModelObject other) {
        if (!(other instanceof FastAccessScenarioImpl)) {
            return false;
        }
        FastAccessScenarioImpl that = (FastAccessScenarioImpl) other;
        return fastAccessNumber == that.fastAccessNumber && Objects.equals(owner, that.owner)
                && Objects.equals(scenario, that.scenario);
    }

    @Override
    protected int unsavedHashCode() {
        return Objects.hash(fastAccessNumber, owner, scenario);
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return FastAccessScenarioImpl.class;
    }
}
