package com.mitebex.apex.services.node;

/**
 * The contact sessions of recipients. The services hold it only to hand it on; no method of it is called yet.
 */
public interface ContactSessionService {
}
