package com.quabelor.model.event;

import java.io.Serializable;

/** A record that an event was suppressed as a repeat of an earlier one. */
public interface EventSuppression extends Serializable {
}
