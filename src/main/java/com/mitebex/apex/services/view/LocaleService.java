package com.mitebex.apex.services.view;

/**
 * The locales of persons and organizations. The services hold it only to hand it on; no method of it is called yet.
 */
public interface LocaleService {
}
