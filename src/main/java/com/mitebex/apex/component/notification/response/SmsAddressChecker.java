package com.mitebex.apex.component.notification.response;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks an SMS replier address against the configured pattern (a regular expression the whole
 * address must match) and rewrites it by the template (a replacement that may name the pattern's
 * groups, such as "$1"), giving the address in the form stored for simple responses.
 */
public class SmsAddressChecker {

    private final boolean validAddress;
    private final String processed;

    public SmsAddressChecker(String address, String pattern, String template) {
        // A null address or pattern counts as no match. The pattern is compiled anew on every
        // check, and an invalid one throws PatternSyntaxException.
        Matcher matcher = address == null || pattern == null ? null : Pattern.compile(pattern).matcher(address);
        validAddress = matcher != null && matcher.matches();
        // With no template, the address is kept as given. Pattern "\\+?(\\d+)" with template "$1"
        // turns "+4412345" into "4412345".
        processed = validAddress ? (template == null ? address : matcher.replaceFirst(template)) : null;
    }

    public boolean isValidAddress() {
        return validAddress;
    }

    /** The rewritten address, or null when the address does not match. */
    public String getProcessed() {
        return processed;
    }
}
