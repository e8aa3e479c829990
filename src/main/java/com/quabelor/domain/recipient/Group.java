/*
 * Recipient that is a group and exposes an ACTIVE or INACTIVE CoverageStatus.
 */
package com.quabelor.domain.recipient;

public interface Group extends Recipient {
    CoverageStatus getStatus();
}
