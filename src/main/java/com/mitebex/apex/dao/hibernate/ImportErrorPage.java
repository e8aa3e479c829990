package com.mitebex.apex.dao.hibernate;

/**
 * One page of the errors of an import job.
 */
public class ImportErrorPage {
}
