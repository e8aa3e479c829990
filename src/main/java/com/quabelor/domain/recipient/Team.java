/*
 * Recipient that is a team and exposes its TeamType.
 */
package com.quabelor.domain.recipient;

public interface Team extends Recipient {
    TeamType getType();
}
