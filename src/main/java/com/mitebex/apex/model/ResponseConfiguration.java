/*
 * Mutable value tying one response to its event domain. The full constructor fills every field at
 * once, while the no-argument one leaves them all null to be set one by one. The ordering accepts
 * null digits and null short texts.
 */
package com.mitebex.apex.model;

/**
 * A response that recipients of an event domain's notifications may give: its short and full
 * text, the phone digit that selects it and its contribution. Ordered by digit, then short text.
 */
public class ResponseConfiguration implements Comparable<ResponseConfiguration> {
    private Long id;
    private String shortText;
    private String fullText;
    private Integer digit;
    private Contribution contribution;
    private EventDomain domain;

    public ResponseConfiguration() {
    }

    /**
     * Takes full text before short text, the reverse of the field order, so callers must pass the
     * arguments in this order.
     */
    public ResponseConfiguration(Long id, EventDomain domain, String fullText, String shortText, Integer digit,
            Contribution contribution) {
        this.id = id;
        this.domain = domain;
        this.fullText = fullText;
        this.shortText = shortText;
        this.digit = digit;
        this.contribution = contribution;
    }

    public String getShortText() {
        return shortText;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public String getFullText() {
        return fullText;
    }

    public void setFullText(String fullText) {
        this.fullText = fullText;
    }

    public Integer getDigit() {
        return digit;
    }

    public void setDigit(Integer digit) {
        this.digit = digit;
    }

    public Contribution getContribution() {
        return contribution;
    }

    public void setContribution(Contribution contribution) {
        this.contribution = contribution;
    }

    public EventDomain getDomain() {
        return domain;
    }

    public void setDomain(EventDomain domain) {
        this.domain = domain;
    }

    @Override
    public int compareTo(ResponseConfiguration other) {
        // A null digit counts as -1, so responses without a digit sort before any with digit 0 or
        // more. For example, null against 1 compares -1 with 1 and gives a negative result.
        int byDigit = Integer.compare(digit == null ? -1 : digit, other.digit == null ? -1 : other.digit);
        // On equal digits the short texts decide, and a null short text compares as the text null.
        // Ids and domains are ignored, so two responses with the same digit and short text compare
        // as 0, and a TreeSet would keep only one of them.
        return byDigit != 0 ? byDigit : String.valueOf(shortText).compareTo(String.valueOf(other.shortText));
    }
}
