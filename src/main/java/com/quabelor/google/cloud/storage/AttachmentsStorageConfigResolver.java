/*
 * Supplies Cloud Storage settings for one organization by reading company constants through
 * CompanyConstantService. The project ID always comes from GCP_PROJECT_ID, while the bucket name,
 * service account and account key come from three keys fixed at construction, the attachments keys
 * by default. Every getter queries the service on each call, so nothing is cached here.
 */
package com.quabelor.google.cloud.storage;

import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;

public class AttachmentsStorageConfigResolver implements StorageConfigResolver {

	private final CompanyConstantService companyConstantService;
	private final Organization organization;
	private final ConstantKey bucketNameKey;
	private final ConstantKey serviceAccountKey;
	private final ConstantKey serviceAccountKeyKey;

	/**
	 * Uses the attachments bucket, service account and key constants.
	 */
	public AttachmentsStorageConfigResolver(CompanyConstantService companyConstantService, Organization organization) {
		this(companyConstantService, organization, ConstantKey.GCP_ATTACHMENTS_STORAGE_BUCKET_NAME,
				ConstantKey.GCP_ATTACHMENTS_STORAGE_OBJECT_ADMIN_SERVICE_ACCOUNT, ConstantKey.GCP_ATTACHMENTS_STORAGE_OBJECT_ADMIN_SERVICE_ACCOUNT_KEY);
	}

	/** A resolver of the same settings for another kind of file, read under the given constants. */
	protected AttachmentsStorageConfigResolver(CompanyConstantService companyConstantService, Organization organization,
			ConstantKey bucketNameKey, ConstantKey serviceAccountKey, ConstantKey serviceAccountKeyKey) {
		this.companyConstantService = companyConstantService;
		this.organization = organization;
		this.bucketNameKey = bucketNameKey;
		this.serviceAccountKey = serviceAccountKey;
		this.serviceAccountKeyKey = serviceAccountKeyKey;
	}

	@Override
	public String getGcpProjectID() {
		// Not taken from the constructor keys, so every resolver for the same organization reports
		// the same project.
		return companyConstantService.getConstantValue(organization, ConstantKey.GCP_PROJECT_ID);
	}

	@Override
	public String getBucketName() {
		return companyConstantService.getConstantValue(organization, bucketNameKey);
	}

	@Override
	public String getObjectAdminServiceAccount() {
		return companyConstantService.getConstantValue(organization, serviceAccountKey);
	}

	@Override
	public String getObjectAdminServiceAccountKey() {
		// The raw key text; RemoteStorageServiceFactory.create parses it as JSON credentials and
		// rejects a null value.
		return companyConstantService.getConstantValue(organization, serviceAccountKeyKey);
	}

}
