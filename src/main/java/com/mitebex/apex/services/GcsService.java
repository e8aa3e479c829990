package com.mitebex.apex.services;

import com.quabelor.google.cloud.storage.RemoteStorageServiceFactory;
import com.quabelor.google.cloud.storage.StorageConfigResolver;

/** Opens Google Cloud Storage for the files of one kind, as the resolver configures it. */
public class GcsService {

	public RemoteStorageServiceFactory getRemoteStorage(StorageConfigResolver storageConfigResolver) {
		// Each call creates a new factory; nothing is kept between calls.
		return RemoteStorageServiceFactory.create(storageConfigResolver);
	}
}
