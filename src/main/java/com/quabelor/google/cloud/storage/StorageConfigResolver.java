package com.quabelor.google.cloud.storage;

/**
 * Where the files of one kind are kept in Google Cloud Storage: the project, the bucket, and the
 * service account (with its JSON key) that may administer the bucket's objects.
 */
public interface StorageConfigResolver {

	String getGcpProjectID();

	String getBucketName();

	String getObjectAdminServiceAccount();

	/**
	 * The JSON key of the object admin service account, held as a string.
	 */
	String getObjectAdminServiceAccountKey();
}
