/*
 * Collects the distinct values of one named column of one named CSV file in a hash set, so later
 * values can be checked for repeats or looked up. When the case-insensitive flag is set, values
 * are lowercased both when stored and when queried.
 */
package com.quabelor.epic.client.zipvalidation.schema;

import java.util.HashSet;
import java.util.Set;

public class ColumnIndex {
	private final Set<String> index = new HashSet<String>();
	private final String csvFileName;
	private final String csvColumnName;
	private final boolean isCaseInsensitive;

	public boolean containsValue(final String value) {
		return isCaseInsensitive ? index.contains(value.toLowerCase()) : index
				.contains(value);
	}

	/**
	 * Returns false when the value, after any lowercasing, is already stored; with the flag on,
	 * adding "ABC" then "abc" returns true, then false.
	 */
	public boolean addToIndex(final String value) {
		if (isCaseInsensitive)
			return index.add(value.toLowerCase());
		return index.add(value);
	}

	public ColumnIndex(final String csvFileName, final String csvColumnName) {
		this.csvFileName = csvFileName;
		this.csvColumnName = csvColumnName;
		this.isCaseInsensitive = false;
	}

	public ColumnIndex(final String csvFileName, final String csvColumnName,
			final boolean caseInsensitive) {
		this.csvFileName = csvFileName;
		this.csvColumnName = csvColumnName;
		this.isCaseInsensitive = caseInsensitive;
	}

	public String getCsvFileName() {
		return csvFileName;
	}

	public String getCsvColumnName() {
		return csvColumnName;
	}

	public boolean isCaseInsensitive() {
		return isCaseInsensitive;
	}
}
