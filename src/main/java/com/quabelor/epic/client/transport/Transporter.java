/*
 * Sends files to a remote REST service in two stages. startJob builds an HTTP client from the
 * proxy and URL settings, creates a RESTEasy client proxy for TransportClient rooted at baseUrl
 * plus /rest/, opens a job and returns the body the server sends back. transport then reuses that
 * stored client to upload a stream, so startJob must run first or transport meets a null client.
 * Each call sends the same username, password, company name, data type, the JVM's default
 * time-zone id and the client version, and a non-success response becomes an IOException carrying
 * guidance text.
 */
package com.quabelor.epic.client.transport;

import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.epic.client.transport.rest.TransportClient;
import com.quabelor.epic.util.EpicVersionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.jboss.resteasy.client.ClientResponse;
import org.jboss.resteasy.client.ProxyFactory;
import org.jboss.resteasy.client.core.executors.ApacheHttpClient4Executor;

/**
 * Uploads data to quabeLor through its REST transport service.
 */
public class Transporter {

	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(Transporter.class);
	
	private final String baseUrl;
	private final String username;
	private final String password;
	private final String companyName;
	private final String dataType;
	
	private final String proxyServerName;
	private final String proxyPort;
	private final String proxyUsername;
	private final String proxyPassword;
	private final String proxyNtlmDomain;
	
	
	
	// server paths
	private static final String REST_RESOURCE_PATH = "/rest/";
	
	/**
	 * Assigned only by startJob; null until then, and replaced on each later startJob.
	 */
	private TransportClient transportClient;
	
	/**
	 * Constructor.
	 * @param	baseUrl			quabeLor URL
	 */
	public Transporter(String baseUrl, String username, String password, String companyName, String dataType, 
			String proxyServerName, String proxyPort, String proxyUsername, String proxyPassword, String proxyNtlmDomain) {
		this.baseUrl = baseUrl;
		this.username = username;
		this.password = password;
		this.companyName = companyName;
		this.dataType = dataType;
		this.proxyServerName = proxyServerName;
		this.proxyPort = proxyPort;
		this.proxyUsername = proxyUsername;
		this.proxyPassword = proxyPassword;
		this.proxyNtlmDomain = proxyNtlmDomain;
	}
	
	/**
	 * Upload an inputStream to the job started by startJob.
	 * @param	inputStream
	 * @param	fileName
	 */
	public void transport(final InputStream inputStream, final String fileName) throws IOException {

		LOGGER.info( "Uploading data to quabeLor" );
		// Read on every call, so a change to the JVM default zone between calls is picked up.
		final String timeZone = TimeZone.getDefault().getID();
		try {
			final ClientResponse<String> response = transportClient.uploadFileSecure(inputStream, username, password, companyName, timeZone, dataType, fileName, EpicVersionUtil.getEpicVersion());
			processResponse(response);
		}
		catch( RuntimeException e ) {
			if( e.getCause() instanceof IllegalArgumentException || e.getCause() instanceof IllegalStateException ) {
				throw new IOException( e.getCause() + ". This may be due to an invalid web server URL in your conf/transport.properties file; check the file to ensure that the correct URL has been specified." );
			}
			else {
				throw e;
			}
		}
	}
		
	
	private void enableProxy(final EpicHttpClientBuilder clientBuilder) throws IOException {
		LOGGER.info( "Proxying through " + proxyServerName + ":" + proxyPort );
		int proxyPortNumber = -1;
		try{
			// A port that is not an integer, such as "80a", leaves through the IOException below,
			// so the -1 start value is never passed on.
			proxyPortNumber = Integer.parseInt( proxyPort );
		}
		catch( NumberFormatException e ) {
			throw new IOException( proxyPort + " is an invalid proxy port; must be an integer between 1 and 65535 (usually 8080)" );
		}
		final HttpHost proxy = new HttpHost( proxyServerName, proxyPortNumber );
		clientBuilder.withProxy(proxy);
		
		// Authentication is chosen by the username alone: a blank username means no proxy auth
		// even when a password is set, and a non-blank domain switches from basic to NTLM
		// credentials.
		if( proxyRequiresAuthentication() ) {
			if( isProxyNtlm() ) {
				LOGGER.info( "Username/password/domain authentication for NTLM proxy enabled" );
				final NTCredentials ntlmCredentials = new NTCredentials( proxyUsername, proxyPassword, "", proxyNtlmDomain);
				clientBuilder.withProxyAuth(EpicProxyAuthNtlmConfigurer.create(ntlmCredentials));
			}
			else {
				LOGGER.info( "Username/password authentication for proxy enabled" );
				final UsernamePasswordCredentials basicCredentials = new UsernamePasswordCredentials(proxyUsername , proxyPassword );
				clientBuilder.withProxyAuth(EpicProxyAuthBasicConfigurer.create(basicCredentials));
			}
		}
	}


	/**
	 * A 200 is accepted when the body is exactly "OK" or begins with the processing notice, which
	 * is logged; any other 200 body raises an IOException, and any other status is passed to
	 * throwsIOException.
	 */
	private void processResponse( final ClientResponse<String> response ) throws IOException {
		final String responseString = response.getEntity();
		final int status = response.getStatus();
		if( status == 200 ) {
			if( !"OK".equals( responseString ) ) {
				if( responseString.startsWith( "Your upload will be processed." ) ) {
					LOGGER.info( responseString );
				}
				else {
					throw new IOException( "Server returned response '" + responseString + ", when 200 (OK) expected'." );
				}
			}
		}
		else {
			throwsIOException(response.getStatus(), response.getEntity());
		}
	}
	
	
	/**
	 * Start an upload job on quabeLor
	 * @return	jobId.
	 * @throws IOException
	 */
	public String startJob() throws IOException {		
		final String timeZone = TimeZone.getDefault().getID();
		// The builder is made fresh for each job, so current proxy and URL settings apply.
		HttpClient client = createHttpClientBuilder().build();
		// The executor wraps the client just built, so its proxy, timeouts, no-retry handler and
		// https scheme apply to every call through transportClient, including later uploads.
		transportClient = ProxyFactory.create(TransportClient.class, baseUrl + REST_RESOURCE_PATH,  new ApacheHttpClient4Executor(client));
		
		final ClientResponse<String> response = transportClient.startJobSecure(username, password, companyName, timeZone, dataType, EpicVersionUtil.getEpicVersion());
		if (response.getStatus() == 200) {
			return response.getEntity();
		} else {
			// throwsIOException throws on every path, so the return below is not reached.
			throwsIOException(response.getStatus(), response.getEntity());
			return null;
		}
	}

	/**
	 * The proxy is added only for a non-blank server name, and the https scheme only when the URL
	 * protocol is https in any letter case; a malformed baseUrl throws MalformedURLException,
	 * which is an IOException.
	 */
	EpicHttpClientBuilder createHttpClientBuilder() throws IOException {

		EpicHttpClientBuilder builder = EpicHttpClientBuilder.create();

		if(isProxyUsed()) {
			enableProxy(builder);
		}
		if (new URL(baseUrl).getProtocol().equalsIgnoreCase("https")) {
			enableSSL(builder);
		}
		return builder;
	}

	private void throwsIOException(int status, String responseString) throws IOException {
		// 403 and 502 get a credentials hint, 407 a proxy-credentials hint, and every other status
		// a plain message; for example, 404 with body "x" gives the plain message ending in 'x'.
		if ( status == 403 || status == 502) {
			throw new IOException( "Server returned HTTP code " + status + ", when 200 (OK) expected.\nThis may be due to invalid web service credentials in your conf/transport.properties file;\ncheck the file to ensure that the proper credentials have been specified.\nThe message from the server was '" + responseString + "'" );
		}
		else {
			if( status == 407 ) {
				throw new IOException( "Server returned HTTP code " + status + ", when 200 (OK) expected. \nClient configured to use a proxy that requires authentication; \nensure that the PROXY_USERNAME and PROXY_PASSWORD values \nhave been uncommented and specified correctly in the conf/transport.properties file. \nThe message from the server was '" + responseString + "'" );
			}
			else {
				throw new IOException( "Server returned HTTP code " + status + ", when 200 (OK) expected. \nThe message from the server was '" + responseString + "'" );
			}
		}
	}
	
	/**
	 * NoSuchAlgorithmException is caught first and gets its own message; any other exception from
	 * the builder, such as KeyStoreException or KeyManagementException, gets the initialization
	 * message.
	 */
	private void enableSSL(EpicHttpClientBuilder builder) throws IOException {
		try {
			builder.withTrustAllSslEnabled();
		} catch (NoSuchAlgorithmException e) {
				throw new IOException (e.getCause()+"SSLContext algorithm not available: SSL");
		} catch (Exception e) {
				throw new IOException (e.getCause()+"SSLContext can't be initialized: SSL");
		}
	}

	/**
	 * StringUtils.isBlank treats null, empty and whitespace-only strings alike, so a name of only
	 * spaces turns the proxy off; the two checks below follow the same rule.
	 */
	private boolean isProxyUsed() {
		return !StringUtils.isBlank( proxyServerName );
	}

	private boolean proxyRequiresAuthentication() {
		return !StringUtils.isBlank( proxyUsername );
	}

	private boolean isProxyNtlm() {
		return !StringUtils.isBlank( proxyNtlmDomain );
	}
}
