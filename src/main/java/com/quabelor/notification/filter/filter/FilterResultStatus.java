package com.quabelor.notification.filter.filter;

/**
 * FilterChain stops only on REJECT; ABSTAIN and ACCEPT both let later filters run.
 */
public enum FilterResultStatus {
	/** Instructs the filtering engine to abstain from making a decision and proceed to the next filter. */
	ABSTAIN,
	/** Instructs the filtering engine to accept the request. */
	ACCEPT,
	/** Instructs the filtering engine to reject the request and ignore any remaining filters. */
	REJECT
}
