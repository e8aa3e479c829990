package com.mitebex.apex.model.location;

/**
 * A region of an organization, grouping its sites.
 */
public class Region {
}
