package com.mitebex.apex.services;

/**
 * One line of an import job's statistics.
 */
public class ImportResult {
}
