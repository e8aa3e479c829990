/*
 * Two plan categories defined for this schema package: USER and SYSTEM.
 */
package com.quabelor.messaging.schema.revisions.v1;

public enum PlanType {USER, SYSTEM}
