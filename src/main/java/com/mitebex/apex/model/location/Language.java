package com.mitebex.apex.model.location;

/**
 * A language an organization can offer its persons.
 */
public class Language {
}
