package com.quabelor.revisions;

/**
 * Marks a model object whose changes the audit service records as revisions of their own.
 */
public interface AuditServiceRevisionableObject {
}
