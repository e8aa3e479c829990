package com.mitebex.apex.model.view;

/**
 * A recipient as a search lists it.
 */
public class RecipientDescription {
}
