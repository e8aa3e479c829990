package com.mitebex.apex.services.alias;

/**
 * The URL aliases that persons log in through. The services hold it only to hand it on; no method of it is called yet.
 */
public interface URLAliasService {
}
