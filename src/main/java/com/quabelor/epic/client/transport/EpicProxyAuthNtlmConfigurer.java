/*
 * Applies NT domain credentials to a client and sets it up to answer authentication challenges
 * with NTLM.
 */
package com.quabelor.epic.client.transport;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.params.AuthPNames;
import org.apache.http.impl.auth.NTLMSchemeFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.Args;

class EpicProxyAuthNtlmConfigurer extends EpicProxyAuthCredRequiredConfigurer {
	static EpicProxyAuthNtlmConfigurer create(NTCredentials credentials) {
		return new EpicProxyAuthNtlmConfigurer(credentials);
	}

	private EpicProxyAuthNtlmConfigurer(NTCredentials credentials) {
		super(credentials);
	}

	@Override
	void configureDefaultHttpClient(AuthScope authScope, DefaultHttpClient client) {
		Args.notNull(authScope, "authScope must not be null");
		Args.notNull(client, "client must not be null");
		client.getAuthSchemes().register("NTLM", new NTLMSchemeFactory());
		// Negotiate is also mapped to the NTLM factory, so a Negotiate challenge is answered with
		// NTLM.
		client.getAuthSchemes().register("Negotiate", new NTLMSchemeFactory());
		// One preference list serves both target and proxy challenges, so NTLM is chosen first
		// whenever the server offers it.
		List<String> authpref = new ArrayList<String>();
		authpref.add("NTLM");
		client.getParams().setParameter(AuthPNames.TARGET_AUTH_PREF, authpref);
		client.getParams().setParameter(AuthPNames.PROXY_AUTH_PREF, authpref);
		// The credentials are stored last, under the given scope, which the builder forms from the
		// proxy host and port.
		client.getCredentialsProvider().setCredentials(authScope, getCredentials());
	}
}
