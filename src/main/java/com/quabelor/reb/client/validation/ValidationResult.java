package com.quabelor.reb.client.validation;

import com.quabelor.reb.exceptions.ValidationException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The outcome of validating one field: the field id, a status and the messages reported. A new
 * result is a success; adding an error message makes it an error.
 */
public class ValidationResult implements Serializable {

  private static final long serialVersionUID = 1L;

  public enum Status {
    SUCCESS, WARNING, ERROR
  }

  /** A reported message: its key and the arguments that fill its text. */
  public static class Message implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ValidationMessageKey key;
    private final List<String> arguments;

    public Message(ValidationMessageKey key, List<String> arguments) {
      this.key = key;
      // Copies the arguments, so later changes to the caller's list don't reach the message. Null
      // becomes an empty, unmodifiable list.
      this.arguments = arguments == null ? Collections.emptyList() : new ArrayList<>(arguments);
    }

    public ValidationMessageKey getKey() {
      return key;
    }

    public List<String> getArguments() {
      return arguments;
    }
  }

  /** Builds a result with a given status and one message key. */
  public static class Builder {
    private String id;
    private Status status = Status.SUCCESS;
    private ValidationMessageKey key;

    public Builder id(String id) {
      this.id = id;
      return this;
    }

    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    public Builder key(ValidationMessageKey key) {
      this.key = key;
      return this;
    }

    public ValidationResult build() {
      ValidationResult result = new ValidationResult(id);
      // The status is kept exactly as given, even with a key, so a WARNING built with a message
      // stays a warning.
      result.status = status;
      if (key != null) {
        // A key from the builder always has no arguments.
        result.messages.add(new Message(key, null));
      }
      return result;
    }
  }

  private String id;
  private Status status = Status.SUCCESS;
  private final List<Message> messages = new ArrayList<>();

  public ValidationResult() {
  }

  public ValidationResult(String id) {
    this.id = id;
  }

  /** Throws the result, alone in a ValidationResults, as a ValidationException. */
  public static void throwAsValidationException(ValidationResult result) throws ValidationException {
    ValidationResults results = new ValidationResults();
    results.add(result);
    ValidationException exception = new ValidationException();
    exception.setValidationResults(results);
    throw exception;
  }

  public void addErrorMessage(ValidationMessageKey key) {
    addErrorMessage(key, null);
  }

  public void addErrorMessage(ValidationMessageKey key, List<String> arguments) {
    messages.add(new Message(key, arguments));
    // Any error message makes the result an error, whatever its status was before, WARNING
    // included.
    status = Status.ERROR;
  }

  public boolean isError() {
    return status == Status.ERROR;
  }

  /**
   * A WARNING result is neither an error nor a success.
   */
  public boolean isSuccess() {
    return status == Status.SUCCESS;
  }

  public String getId() {
    return id;
  }

  public Status getStatus() {
    return status;
  }

  public List<Message> getMessages() {
    return messages;
  }
}
