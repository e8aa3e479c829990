package com.mitebex.apex.model;

/**
 * A team whose members are found by a query rather than listed; persons supervise it.
 */
public interface DynamicTeam extends GroupableRecipient {
    /**
     * Takes a person out of the team's supervisors; membership still comes from the query.
     */
    void removeSupervisor(Person supervisor);
}
