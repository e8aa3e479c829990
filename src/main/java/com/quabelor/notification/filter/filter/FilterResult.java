package com.quabelor.notification.filter.filter;

import java.util.UUID;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

/**
 * Status and identity are fixed at construction; timing fields are mutable so the chain can fill
 * them in after the filter returns.
 */
public class FilterResult {
	private final FilterResultStatus status;
	private final String filter;
	private final String reason;
	private final UUID filterId;
	/**
	 * Null means the filter did no hydration; the chain then adds nothing to its total.
	 */
	private Long hydrationTimeMillis;
	private Long timeToFilterMillis;

	/**
	 * Result with no reason, filter name or id, as used for the chain's default ACCEPT.
	 */
	public FilterResult(@NonNull FilterResultStatus status) {
		this.status = status;
		this.reason = null;
		this.filter = null;
		this.filterId = null;
	}

	public FilterResult(@NonNull FilterResultStatus status, String reason, String filter, UUID filterId) {
		this.status = status;
		this.filter = filter;
		this.reason = reason;
		this.filterId = filterId;
	}

	/**
	 * The result of this filter. Indicates whether the notification should be included or rejected, or if the filter
	 * abstained from accepting or rejecting.
	 */
	@NonNull
	public FilterResultStatus getStatus() {
		return status;
	}

	/**
	 * Write a useful, human-readable log message describing this FilterResult that can be printed via logging framework.
	 * NOTE: For increased security/protection against CRLF Injection the message should be sanitized (carriage-returns
	 * and line-feeds characters should be removed, or replaced) after any user input (such as an event name) is
	 * added without taint-checking or escaping.
	 */
	@NonNull
	public String toLogMessage() {

		// Optional parts are appended only when present, e.g. "result=REJECT reason=\"dup\"
		// filterType=x filter=<uuid> filterTimeMillis=4".
		String s = "result="+status.name();
		if (!StringUtils.isEmpty(reason)) {
			s += " reason=\"" + reason + "\"";
		}
		if (!StringUtils.isEmpty(filter)) {
			s += " filterType=" + filter;
		}
		if (filterId != null) {
			s += " filter=" + filterId.toString();
		}
		if (hydrationTimeMillis != null) {
			s += " hydrationTimeMillis=" + hydrationTimeMillis;
		}
		if (timeToFilterMillis != null) {
			s += " filterTimeMillis=" + timeToFilterMillis;
		}

		return s;
	}

	/**
	 * Description of the filtering rule that was applied.
	 */
	public String getFilter() {
		return filter;
	}

	/**
	 * Description of the reason for this result.
	 */
	public String getReason() {
		return reason;
	}

	/**
	 * The ID of the filter that produced this result, if any.
	 */
	public UUID getFilterId() {
		return filterId;
	}

	public Long getHydrationTimeMillis() {
		return hydrationTimeMillis;
	}

	public void setHydrationTimeMillis(Long hydrationTimeMillis) {
		this.hydrationTimeMillis = hydrationTimeMillis;
	}

	public Long getTimeToFilterMillis() {
		return timeToFilterMillis;
	}

	public void setTimeToFilterMillis(Long timeToFilterMillis) {
		this.timeToFilterMillis = timeToFilterMillis;
	}
}
