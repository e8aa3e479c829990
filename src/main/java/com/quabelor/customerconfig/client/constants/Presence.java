/*
 * Marks how a named item is to be shown and turns a name-to-presence map into a query string.
 * HIDDEN names are gathered, comma-separated, into a hide parameter and EXPANDED names into an
 * expand parameter. The two parameters are joined with "&" and prefixed with "?". For example,
 * {a=HIDDEN, b=EXPANDED, c=HIDDEN} gives "?hide=a,c&expand=b", with names inside each list in the
 * map's iteration order.
 */
package com.quabelor.customerconfig.client.constants;

import java.util.Map;

public enum Presence {
    UNSPECIFIED, HIDDEN, EXPANDED;

    public static String getQueryStringFromPresenceMap(final Map<String, Presence> presenceByName) {
        final StringBuilder query = new StringBuilder();
        final StringBuilder hide = new StringBuilder();
        final StringBuilder expand = new StringBuilder();

        // A null map throws NullPointerException, while a null value matches neither branch and is
        // skipped like UNSPECIFIED.
        for (final Map.Entry<String, Presence> entry : presenceByName.entrySet()) {
            if (entry.getValue() == HIDDEN) {
                // The first name opens the parameter and each later name is preceded by a comma.
                // Names are appended without URL encoding.
                if (hide.length() == 0) {
                    hide.append("hide=");
                } else {
                    hide.append(',');
                }
                hide.append(entry.getKey());
            } else if (entry.getValue() == EXPANDED) {
                if (expand.length() == 0) {
                    expand.append("expand=");
                } else {
                    expand.append(',');
                }
                expand.append(entry.getKey());
            } // UNSPECIFIED is no-op
        }

        if (hide.length() != 0) {
            query.append(hide);
        }

        if (expand.length() != 0) {
            if (query.length() != 0) {
                query.append('&');
            }
            query.append(expand);
        }

        if (query.length() != 0) {
            // "?" is added only when a parameter exists, so an empty map or one holding only
            // UNSPECIFIED values yields "".
            query.insert(0, '?');
        }

        return query.toString();
    }

}
