/*
 * Wraps a Google Cloud Storage client bound to one bucket and maps java.nio paths onto object
 * names. create turns the resolver's service-account key into credentials, adds 60 s connect and
 * read timeouts and the retry settings below, and keeps the resulting options. Each operation then
 * obtains the client from those options and reads the bucket name from the resolver again. Object
 * names drop one leading "/", and directories are simulated by objects or prefixes ending in "/".
 * Credential-building failures surface as the unchecked StorageServiceException.
 */
package com.quabelor.google.cloud.storage;

import com.google.api.gax.paging.Page;
import com.google.api.gax.retrying.RetrySettings;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.cloud.WriteChannel;
import com.google.cloud.http.HttpTransportOptions;
import com.google.cloud.storage.Blob;
import com.google.cloud.storage.Blob.BlobSourceOption;
import com.google.cloud.storage.BlobId;
import com.google.cloud.storage.BlobInfo;
import com.google.cloud.storage.CopyWriter;
import com.google.cloud.storage.Storage;
import com.google.cloud.storage.Storage.BlobListOption;
import com.google.cloud.storage.StorageOptions;
import com.quabelor.services.FileDetail;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.threeten.bp.Duration;

@Component
public class RemoteStorageServiceFactory {

	private static final Logger LOG = LoggerFactory.getLogger(RemoteStorageServiceFactory.class);

	private final StorageOptions storageOptions;
	/**
	 * Queried on every operation for the bucket name rather than storing it.
	 */
	private final StorageConfigResolver storageConfigResolver;

	public RemoteStorageServiceFactory(StorageOptions storageOptions, StorageConfigResolver storageConfigResolver) {
		this.storageOptions = storageOptions;
		this.storageConfigResolver = storageConfigResolver;
	}

	public static RemoteStorageServiceFactory create(StorageConfigResolver storageConfigResolver) throws StorageServiceException {
		String objectAdminServiceAccountKey = storageConfigResolver.getObjectAdminServiceAccountKey();
		// Fails fast with the project and bucket in the message before any client is built.
		if (objectAdminServiceAccountKey == null) {
			throw new StorageServiceException(
					"ObjectAdminServiceAccountKey missing for project=" + storageConfigResolver.getGcpProjectID() + " bucket=" + storageConfigResolver.getBucketName());
		}
		// getBytes uses the platform default charset.
		InputStream jsonKeyStream = new ByteArrayInputStream(objectAdminServiceAccountKey.getBytes());

		HttpTransportOptions transportOptions = StorageOptions.getDefaultHttpTransportOptions();
		transportOptions = transportOptions.toBuilder()
				.setConnectTimeout(60000)
				.setReadTimeout(60000)
				.build();

		try {
			StorageOptions storageOptions = StorageOptions.newBuilder()
					.setCredentials(GoogleCredentials.fromStream(jsonKeyStream))
					.setProjectId(storageConfigResolver.getGcpProjectID())
					.setRetrySettings(retrySettings())
					.setTransportOptions(transportOptions)
					.build();
			return new RemoteStorageServiceFactory(storageOptions, storageConfigResolver);
		} catch (IOException ex) {
			LOG.warn(ex.getMessage());
			// The IOException from parsing the key is wrapped as the unchecked
			// StorageServiceException with the same message.
			throw StorageServiceException.translate(ex);
		}
	}

	private static RetrySettings retrySettings() {
		// Up to 10 attempts; with both multipliers at 1.0, each retry waits 250 ms and each call
		// may take 120 s, equal to the total timeout.
		return RetrySettings.newBuilder()
				.setMaxAttempts(10)
				.setMaxRetryDelay(Duration.ofMillis(30000))
				.setTotalTimeout(Duration.ofMillis(120000))
				.setInitialRetryDelay(Duration.ofMillis(250))
				.setRetryDelayMultiplier(1.0)
				.setInitialRpcTimeout(Duration.ofMillis(120000))
				.setRpcTimeoutMultiplier(1.0)
				.setMaxRpcTimeout(Duration.ofMillis(120000))
				.build();
	}

	public void createDirectory(Path path) {
		LOG.info("Creating directory {}", path.toString());
		String processedPath = getFilePathString(path);
		// A marker object: path "/a/b" becomes "a/b/", empty and typed text/plain.
		BlobId blobId = BlobId.of(storageConfigResolver.getBucketName(), processedPath.endsWith("/") ? processedPath : processedPath + "/");
		BlobInfo blobInfo = BlobInfo.newBuilder(blobId).setContentType("text/plain").build();
		storageOptions.getService().create(blobInfo);
	}

	public int upload(Path path, InputStream input) throws IOException {
		LOG.info("Uploading file {}", path.toString());
		BlobId blobId = BlobId.of(storageConfigResolver.getBucketName(), getFilePathString(path));
		// Guessed from the path name; null falls back to text/plain.
		String type = Files.probeContentType(path);
		BlobInfo blobInfo = BlobInfo.newBuilder(blobId).setContentType(type != null ? type : "text/plain").build();
		int size = 0;
		// Closing the writer completes the upload; the caller keeps ownership of input and must
		// close it.
		try (WriteChannel writer = storageOptions.getService().writer(blobInfo)) {
			byte[] buffer = new byte[1024];
			int limit;
			// Copies in 1 KB chunks until end of stream; the int byte count wraps past
			// Integer.MAX_VALUE bytes.
			while ((limit = input.read(buffer)) >= 0) {
				size += limit;
				writer.write(ByteBuffer.wrap(buffer, 0, limit));
			}
		}
		return size;
	}

	public boolean move(Path pathToMoveFrom, Path pathToMoveTo) {
		LOG.info("Moving file from {} to {}", pathToMoveFrom.toString(), pathToMoveTo.toString());
		// Move is done as a copy followed by a delete of the source
		BlobId fromBlobId = BlobId.of(storageConfigResolver.getBucketName(), getFilePathString(pathToMoveFrom));
		Blob fromBlob = storageOptions.getService().get(fromBlobId);
		// Returns false when the source is missing or the copy yields no blob, leaving the source
		// in place; otherwise true only if the source delete also succeeds.
		if (fromBlob != null) {
			CopyWriter copyWriter = fromBlob.copyTo(storageConfigResolver.getBucketName(), getFilePathString(pathToMoveTo));
			Blob copiedBlob = copyWriter.getResult();
			if (copiedBlob != null) {
				return fromBlob.delete();
			}

		}
		return false;
	}

	public boolean delete(Path deleteFrom) {
		LOG.info("Deleting file {}", deleteFrom.toString());
		// Returns false when no object has that name.
		return storageOptions.getService().delete(BlobId.of(storageConfigResolver.getBucketName(), getFilePathString(deleteFrom)));
	}

	public void deleteDirectory(Path deleteFrom) {
		LOG.info("Deleting directory {}", deleteFrom.toString());
		Storage storage = storageOptions.getService();
		// The prefix ends in "/", so "a/b" matches "a/b/..." but not "a/bc/..." objects.
		String prefix = getFilePathString(deleteFrom);
		// A path of "/" or "" leaves the prefix empty, so every object in the bucket is listed and
		// deleted.
		if (!prefix.isEmpty() && !prefix.endsWith("/")) {
			prefix = prefix + "/";
		}

		// List all blobs with the given prefix
		Page<Blob> blobs = storage.list(storageConfigResolver.getBucketName(), BlobListOption.prefix(prefix));

		// Delete each blob that is not a 'directory' by GCS standards
		for (Blob blob : blobs.iterateAll()) {
			if (!blob.isDirectory()) {
				storage.delete(blob.getBlobId());
			}
		}

	}

	public InputStream streamDownload(Path downloadTo) throws IOException {
		LOG.info("Downloading file {}", downloadTo.toString());
		BlobId blobId = BlobId.of(storageConfigResolver.getBucketName(), getFilePathString(downloadTo));
		Blob blob = storageOptions.getService().get(blobId);
		if (blob == null) {
			throw new FileNotFoundException("File not found: " + downloadTo.toString());
		}

		// Reads lazily through the blob's reader; the caller must close the stream.
		return Channels.newInputStream(blob.reader());
	}

	public InputStream downloadAll(Path downloadTo) throws FileNotFoundException {
		LOG.info("Downloading file {}", downloadTo.toString());
		BlobId blobId = BlobId.of(storageConfigResolver.getBucketName(), getFilePathString(downloadTo));
		Blob blob = storageOptions.getService().get(blobId);
		if (blob == null) {
			throw new FileNotFoundException("File not found: " + downloadTo.toString());
		}

		// Loads the whole object into memory; generationMatch fails the read if the object was
		// replaced after the get above.
		return new ByteArrayInputStream(blob.getContent(BlobSourceOption.generationMatch()));
	}

	public List<FileDetail> listDirectory(Path path, boolean directory) {
		Storage storage = storageOptions.getService();
		List<FileDetail> result = new ArrayList<>();
		String prefix = getFilePathString(path);
		// With true, "/docs" yields "docs/" and lists the files directly inside docs; with false
		// the raw prefix "docs" also matches names such as "docs.txt".
		if (directory) {
			prefix = prefix + "/";
		}
		// currentDirectory limits the listing to one level, so nested objects show up as directory
		// entries and are skipped below, as are the "/"-ended markers that createDirectory makes.
		Page<Blob> blobs = storage.list(storageConfigResolver.getBucketName(),
				BlobListOption.currentDirectory(),
				BlobListOption.prefix(prefix));

		for (Blob blob : blobs.iterateAll()) {
			if (!blob.isDirectory() && !blob.getName().endsWith("/")) {
				// Keeps only the last name component and the object size.
				result.add(new FileDetail(Paths.get(blob.getName()).getFileName().toString(),
						blob.getSize()));
			}
		}

		return result;
	}

	private String getFilePathString(Path path) {
		// Drops one leading slash only, e.g. "/a/b" becomes "a/b"; other separators pass through
		// unchanged.
		return path.toString().startsWith("/") ? path.toString().substring(1) : path.toString();
	}

	public static class StorageServiceException extends RuntimeException {

		private static final long serialVersionUID = -7756074894502258736L;

		public StorageServiceException(String message) {
			super(message);
		}

		public StorageServiceException(String message, Throwable cause) {
			super(message, cause);
		}

		/**
		 * Keeps the original message and attaches the exception as the cause.
		 */
		public static StorageServiceException translate(Exception ex) {
			return new StorageServiceException(ex.getMessage(), ex);
		}

	}

}
