/*
 * Assembles an Apache DefaultHttpClient from a RequestConfig that starts with one-minute socket
 * and connect timeouts and may gain a proxy, plus an optional proxy-auth configurer and an
 * optional https Scheme. The with* methods only record state; build() applies it in a fixed order:
 * timeouts and proxy as client parameters, a retry handler, proxy credentials, then the https
 * scheme. Each build() call makes a new client from the builder's current state.
 */
package com.quabelor.epic.client.transport;

import com.mitebex.foundation.log.FormattedLogging;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

class EpicHttpClientBuilder {
	  
	  private static final FormattedLogging LOGGER = FormattedLogging.getLogger(EpicHttpClientBuilder.class);
	  
	  static EpicHttpClientBuilder create() {
		  return new EpicHttpClientBuilder();
	  }

	  private static final int HTTP_SSL_PORT = 443;

	  /**
	   * 60 * 1000 = 60000 ms, so both the read and the connect timeout are one minute.
	   */
	  private static final int DEFAULT_SO_TIMEOUT_MS = 60 * 1000;
	  private static final int DEFAULT_CONNECT_TIMEOUT_MS = 60 * 1000;

	  /**
	   * RequestConfig instances are immutable, so withProxy copies this shared default instead of
	   * changing it.
	   */
	  static final RequestConfig DEFAULT_REQUEST_CONFIG =
			  RequestConfig.custom().setSocketTimeout(DEFAULT_SO_TIMEOUT_MS).setConnectTimeout(DEFAULT_CONNECT_TIMEOUT_MS).build();

	  private RequestConfig requestConfig;

	  private EpicProxyAuthCredRequiredConfigurer proxyAuth;
	  private Scheme httpsScheme;

	  private EpicHttpClientBuilder() {
		  requestConfig = DEFAULT_REQUEST_CONFIG;
	  }

	  EpicHttpClientBuilder withProxy(HttpHost httpHost) {
		  // Copying keeps the current timeouts and replaces only the proxy; a later call overrides
		  // an earlier proxy.
		  requestConfig = RequestConfig.copy(requestConfig).setProxy(httpHost).build();
		  return this;
	  }

	  EpicHttpClientBuilder withProxyAuth(EpicProxyAuthCredRequiredConfigurer proxyAuth) {
		  this.proxyAuth = proxyAuth;
		  return this;
	  }

	  /**
	   * The three null arguments make the context use the platform's default key managers, trust
	   * managers and random source; the resulting Scheme is only stored here and is registered on
	   * the client in build().
	   */
	  EpicHttpClientBuilder withTrustAllSslEnabled() throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		  SSLContext sslContext = SSLContext.getInstance("SSL");
		  sslContext.init(null, null, null);

		  SSLSocketFactory socketFactory = new SSLSocketFactory(sslContext);
		  socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		  httpsScheme = new Scheme("https", socketFactory, HTTP_SSL_PORT);
		  return this;
	  }

	  boolean isTrustAllSslEnabled() {
		  return httpsScheme != null;
	  }

	  boolean isProxyEnabled() {
		  return requestConfig.getProxy() != null;
	  }

	  boolean isProxyAuthEnabled() {
		  return isProxyEnabled() && proxyAuth != null;
	  }

	  /**
	   * A null type matches only when no configurer is set; otherwise the classes must be equal,
	   * so a subclass of type does not match.
	   */
	  boolean isProxyAuthConfigurerTypeOf(Class<? extends EpicProxyAuthCredRequiredConfigurer> type) {
		  if (type == null)
			  return proxyAuth == null;
		  return type.equals(proxyAuth == null ? null : proxyAuth.getClass());
	  }

	  /**
	   * Connectivity parameters are set before proxy auth, and proxy auth reads the proxy from
	   * requestConfig, so both steps see the same proxy.
	   */
	  HttpClient build() {
		  DefaultHttpClient client = new DefaultHttpClient();
		  setupConnectivityConfigs(client);
		  setupRetryHandler(client);
		  setupProxyAuthIfNeeded(client);
		  setupTrustAllSslIfNeeded(client);
		  return client;
	  }

	  private void setupProxyAuthIfNeeded(DefaultHttpClient client) {
		  HttpHost proxy = requestConfig.getProxy();
		  // A configurer without a proxy is skipped, because the AuthScope is built from the
		  // proxy's host and port.
		  if(isProxyAuthEnabled()) {
			  AuthScope authScope = new AuthScope(proxy);
			  proxyAuth.configureDefaultHttpClient(authScope, client);
		  }
		  else {
			  LOGGER.debug("Not using proxy auth because either proxy host or proxy credential is null");
		  }
	  }

	  private void setupTrustAllSslIfNeeded(DefaultHttpClient client) {
		  if(isTrustAllSslEnabled()) {
			  Scheme httpsScheme = this.httpsScheme;
			  client.getConnectionManager().getSchemeRegistry().register(httpsScheme);
		  }
		  else {
			  LOGGER.debug("Not enabling ssl because https scheme is null");
		  }
	  }

	  private void setupRetryHandler(DefaultHttpClient client) {
		  client.setHttpRequestRetryHandler(new EpicZeroHttpRetryHandler());
	  }

	  /**
	   * DefaultHttpClient reads these legacy HttpParams, so the RequestConfig values are copied
	   * into them for the timeouts and proxy route to take effect.
	   */
	  private void setupConnectivityConfigs(HttpClient client) {
		  setIntParameter(client, HttpConnectionParams.SO_TIMEOUT, requestConfig.getSocketTimeout());
		  setIntParameter(client, HttpConnectionParams.CONNECTION_TIMEOUT, requestConfig.getConnectTimeout());
		  setObjectParameter(client, ConnRoutePNames.DEFAULT_PROXY, requestConfig.getProxy());
	  }

	  private void setIntParameter(HttpClient client, String configName, int configValue) {
		  client.getParams().setIntParameter(configName, configValue);
	  }

	  private void setObjectParameter(HttpClient client, String configName, Object configValue) {
		  client.getParams().setParameter(configName, configValue);
	  }
  }
