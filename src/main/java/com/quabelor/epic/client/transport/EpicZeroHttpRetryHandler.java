/*
 * Retry policy that refuses every retry: retryRequest returns false for any exception and
 * execution count, so a request that fails with an IOException is reported at once instead of
 * being resent.
 */
package com.quabelor.epic.client.transport;

import com.mitebex.foundation.log.FormattedLogging;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

class EpicZeroHttpRetryHandler implements HttpRequestRetryHandler {
	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(EpicZeroHttpRetryHandler.class);

	@Override
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		LOGGER.debug("Will not retry");
		return false;
	}
}
