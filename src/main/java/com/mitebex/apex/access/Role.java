package com.mitebex.apex.access;

/**
 * A function an organization offers to its administrative groups.
 */
public interface Role {
    /**
     * Matched exactly, case included, against system role names such as "COMPANY".
     */
    String getName();
}
