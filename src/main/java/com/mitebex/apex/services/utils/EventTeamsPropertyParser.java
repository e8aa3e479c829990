package com.mitebex.apex.services.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an event's teams query (the xm_event_teams property): conditions on the properties of
 * the persons to notify, such as {@code site = 'London' OR site = "Paris"}.
 */
public class EventTeamsPropertyParser {

    /**
     * Group 1 holds a single-quoted name and group 2 a double-quoted one. A name cannot contain
     * its own quote character. \b keeps "mysite = 'x'" from matching.
     */
    private static final Pattern SITE_CONDITION = Pattern.compile("(?i)\\bsite\\s*=\\s*(?:'([^']*)'|\"([^\"]*)\")");

    /** The site names the query's site conditions name, in order. */
    public static List<String> parseSites(String query) {
        // A query with no site condition gives an empty list.
        List<String> sites = new ArrayList<String>();
        Matcher matcher = SITE_CONDITION.matcher(query);
        while (matcher.find()) {
            sites.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        }
        return sites;
    }
}
