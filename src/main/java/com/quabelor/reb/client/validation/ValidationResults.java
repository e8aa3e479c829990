/*
 * Gathers the results of several validations in the order added, so they can be reported or thrown
 * together.
 */
package com.quabelor.reb.client.validation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The results of validating several fields or objects together. */
public class ValidationResults implements Serializable {

  private static final long serialVersionUID = 1L;

  private final List<ValidationResult> results = new ArrayList<>();

  public void add(ValidationResult result) {
    results.add(result);
  }

  public boolean hasErrors() {
    // Only ERROR counts, so results that are all SUCCESS or WARNING, or an empty list, give false.
    return results.stream().anyMatch(ValidationResult::isError);
  }

  public List<ValidationResult> getResults() {
    return results;
  }
}
