package com.mitebex.foundation.type;

/**
 * Marks objects that may be held in a cache.
 */
public interface Cacheable {
}
