/*
 * Walks the text tag by tag with a regular expression. Text between tags and every rejected tag
 * get their angle brackets replaced by entities, while a tag whose lower-cased name is allowed,
 * and whose every attribute name is allowed on it, is copied unchanged.
 */
package com.quabelor.reb.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Escapes the HTML tags of a text that are not allowed, so they show as text; allowed tags with
 * only allowed attributes are kept as they are.
 */
public final class HtmlEscaper {

  private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z][a-zA-Z0-9]*)((?:\\s+[^<>]*?)?)\\s*(/?)>");
  private static final Pattern ATTRIBUTE = Pattern.compile("([a-zA-Z_:][-a-zA-Z0-9_:.]*)(?:\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s\"'=<>`]+))?");

  private final Set<String> allowedTags;
  private final Map<String, Set<String>> allowedAttributes = new HashMap<>();

  private HtmlEscaper(String[] allowedTags, String[][] allowedAttributes) {
    this.allowedTags = new HashSet<>(Arrays.asList(allowedTags));
    // Each row names a tag, then the attributes allowed on it.
    for (String[] row : allowedAttributes) {
      // Names are looked up lower-cased, so tags and attributes only match when given in lower
      // case here; a tag with no row allows no attribute at all.
      this.allowedAttributes.put(row[0], new HashSet<>(Arrays.asList(row).subList(1, row.length)));
    }
  }

  public static HtmlEscaper create(String[] allowedTags, String[][] allowedAttributes) {
    return new HtmlEscaper(allowedTags, allowedAttributes);
  }

  public String escape(String html) {
    StringBuilder result = new StringBuilder();
    Matcher matcher = TAG.matcher(html);
    int last = 0;
    while (matcher.find()) {
      result.append(escapeText(html.substring(last, matcher.start())));
      // With tag b allowed, a <b>x</b><i> becomes a <b>x</b>&lt;i&gt;; the closing tag passes too,
      // since group 1 only holds its slash.
      result.append(isAllowed(matcher) ? matcher.group() : escapeText(matcher.group()));
      last = matcher.end();
    }
    return result.append(escapeText(html.substring(last))).toString();
  }

  private boolean isAllowed(Matcher tag) {
    String name = tag.group(2).toLowerCase(Locale.ROOT);
    if (!allowedTags.contains(name)) {
      return false;
    }
    Set<String> attributes = allowedAttributes.getOrDefault(name, new HashSet<>());
    Matcher attribute = ATTRIBUTE.matcher(tag.group(3));
    while (attribute.find()) {
      if (!attributes.contains(attribute.group(1).toLowerCase(Locale.ROOT))) {
        return false;
      }
    }
    return true;
  }

  private static String escapeText(String text) {
    // Only < and > are replaced; every other character passes as it is.
    return text.replace("<", "&lt;").replace(">", "&gt;");
  }
}
