package com.quabelor.reb.exceptions;

import com.quabelor.reb.client.validation.ValidationResults;

/** Thrown when input fails validation; carries the results that tell which fields and why. */
public class ValidationException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Starts with an empty result set, so getValidationResults() is null only if a caller sets null.
   */
  private ValidationResults validationResults = new ValidationResults();

  public ValidationException() {
  }

  public ValidationResults getValidationResults() {
    return validationResults;
  }

  public void setValidationResults(ValidationResults validationResults) {
    this.validationResults = validationResults;
  }
}
