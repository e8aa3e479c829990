/*
 * Base type for proxy-auth configurers: holds one non-null Credentials value fixed at
 * construction, and leaves to each subclass how that value and any scheme settings are applied to
 * a DefaultHttpClient for a given AuthScope.
 */
package com.quabelor.epic.client.transport;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.Args;

abstract class EpicProxyAuthCredRequiredConfigurer {
	private final Credentials credentials;

	EpicProxyAuthCredRequiredConfigurer(Credentials credentials) {
		Args.notNull(credentials, "credential cannot be null");
		this.credentials = credentials;
	}

	Credentials getCredentials() {
		return credentials;
	}

	abstract void configureDefaultHttpClient(AuthScope authScope, DefaultHttpClient client);
}
