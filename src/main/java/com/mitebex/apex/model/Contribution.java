package com.mitebex.apex.model;

/** What a response adds to the result of an event: for, against, or neither. */
public enum Contribution {
    POSITIVE, NEGATIVE, NEUTRAL
}
