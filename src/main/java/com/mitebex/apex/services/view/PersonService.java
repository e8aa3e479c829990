package com.mitebex.apex.services.view;

/**
 * Services on persons.
 */
public interface PersonService {
    /** Whether the first person supervises the second. */
    boolean isSupervisor(long supervisorId, long superviseeId);
}
