package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.Person;

/**
 * A scenario a person reaches on the phone by a single digit.
 */
public interface FastAccessScenario {
    /**
     * FastAccessScenarioImpl accepts only the digits 0 to 9.
     */
    int getFastAccessNumber();

    void setFastAccessNumber(int fastAccessNumber);

    Person getOwner();

    void setOwner(Person owner);

    Scenario getScenario();

    void setScenario(Scenario scenario);

    /** Whether the owner and the scenario are set. */
    boolean isComplete();
}
