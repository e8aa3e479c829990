/*
 * Applies a username/password credential to a client by placing it in the client's credentials
 * provider under the given scope.
 */
package com.quabelor.epic.client.transport;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.Args;

class EpicProxyAuthBasicConfigurer extends EpicProxyAuthCredRequiredConfigurer {
	static EpicProxyAuthBasicConfigurer create(UsernamePasswordCredentials credentials) {
		return new EpicProxyAuthBasicConfigurer(credentials);
	}
	private EpicProxyAuthBasicConfigurer(UsernamePasswordCredentials credentials) {
		super(credentials);
	}
	@Override
	void configureDefaultHttpClient(AuthScope authScope, DefaultHttpClient client) {
		// Both arguments are checked first, so a null fails with IllegalArgumentException before
		// the client is changed.
		Args.notNull(authScope, "authScope cannot be null");
		Args.notNull(client, "client cannot be null");
		client.getCredentialsProvider().setCredentials(authScope, getCredentials());
	}
}
