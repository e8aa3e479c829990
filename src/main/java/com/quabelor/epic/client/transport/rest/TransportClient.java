package com.quabelor.epic.client.transport.rest;

import java.io.InputStream;

import javax.ws.rs.Consumes;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

import org.jboss.resteasy.client.ClientResponse;

/**
 * Client proxy for the transport service: each method sends a POST under /transport/. The methods
 * come in pairs that carry the same values. The *Secure variants send username, password and
 * companyName as headers; the others send them in the query string. The paths also differ in
 * spelling (upload-file vs upload, start-job vs startJob), so each path must stay bound to its own
 * variant.
 */
@Path("/transport/")
public interface TransportClient {

	/**
	 * To upload the zipped file using webservice, with credentials sent as headers.
	 */
	@POST
	@Path("/upload-file")
	@Consumes({ "application/octet-stream" })
	public ClientResponse<String> uploadFileSecure(InputStream inputStream,
			@HeaderParam("username") String username,
			@HeaderParam("password") String password,
			@HeaderParam("companyName") String companyName,
			@QueryParam("timeZone") String timeZone,
			@QueryParam("dataType") String dataType,
			@QueryParam("fileName") String fileName,
			@QueryParam("version") String version);

	/**
	 * To upload the zipped file using webservice, with credentials sent as query parameters.
	 */
	@POST
	@Path("/upload")
	@Consumes({ "application/octet-stream" })
	public ClientResponse<String> uploadFileData(InputStream inputStream,
			@QueryParam("username") String username,
			@QueryParam("password") String password,
			@QueryParam("companyName") String companyName,
			@QueryParam("timeZone") String timeZone,
			@QueryParam("dataType") String dataType,
			@QueryParam("fileName") String fileName,
			@QueryParam("version") String version);

	/**
	 * To start the import job using webservice, with credentials sent as headers.
	 */
	@POST
	@Path("/start-job")
	public ClientResponse<String> startJobSecure(
			@HeaderParam("username") String username,
			@HeaderParam("password") String password,
			@HeaderParam("companyName") String companyName,
			@QueryParam("timeZone") String timeZone,
			@QueryParam("dataType") String dataType,
			@QueryParam("version") String version);

	/**
	 * To start the import job using webservice, with credentials sent as query parameters.
	 */
	@POST
	@Path("/startJob")
	public ClientResponse<String> startJob(
			@QueryParam("username") String username,
			@QueryParam("password") String password,
			@QueryParam("companyName") String companyName,
			@QueryParam("timeZone") String timeZone,
			@QueryParam("dataType") String dataType,
			@QueryParam("version") String version);
}
