package com.mitebex.apex.dao;

import com.mitebex.apex.model.Person;

/**
 * Data access contract for messaging scenarios: clean-up when a person goes.
 */
public interface ScenarioDAO {

    /** Removes the person from the recipients of scenarios and their responses. */
    void removeRecipientFromScenario(Person person);

    /** Removes the scenario permissions given to the person. */
    void removePermissions(Person person);
}
