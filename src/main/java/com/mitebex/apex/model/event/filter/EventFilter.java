package com.mitebex.apex.model.event.filter;

/**
 * A filter an organization applies to its incoming events.
 */
public interface EventFilter extends Comparable<EventFilter> {
}
