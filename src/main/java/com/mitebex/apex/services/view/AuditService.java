package com.mitebex.apex.services.view;

/**
 * Records audit events; teams receive it from the container.
 */
public interface AuditService {
}
