package com.mitebex.apex.dao;

/**
 * Access to the stored locales.
 */
public interface LocaleDAO {
}
