package com.mitebex.apex.services.model;

/**
 * Dynamic teams and their domains. The services hold it only to hand it on; no method of it is called yet.
 */
public interface DynamicTeamDomainService {
}
