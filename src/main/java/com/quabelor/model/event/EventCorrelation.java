package com.quabelor.model.event;

import java.io.Serializable;

/** A link from an event to another event it was aggregated with. */
public interface EventCorrelation extends Serializable {
}
