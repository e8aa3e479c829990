package com.quabelor.google.cloud.storage;

import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;

/**
 * Resolves the storage settings for user upload files from the company constants of one organization.
 * Every value is read on each call, so a changed constant takes effect without rebuilding the
 * resolver.
 */
public class UploadsStorageConfigResolver implements StorageConfigResolver {

	private final CompanyConstantService companyConstantService;
	private final Organization organization;

	public UploadsStorageConfigResolver(CompanyConstantService companyConstantService, Organization organization) {
		this.companyConstantService = companyConstantService;
		this.organization = organization;
	}

	@Override
	public String getGcpProjectID() {
		return companyConstantService.getConstantValue(organization, ConstantKey.GCP_PROJECT_ID);
	}

	@Override
	public String getBucketName() {
		return companyConstantService.getConstantValue(organization, ConstantKey.GCP_UPLOADS_STORAGE_BUCKET_NAME);
	}

	@Override
	public String getObjectAdminServiceAccount() {
		return companyConstantService.getConstantValue(organization, ConstantKey.GCP_UPLOADS_STORAGE_OBJECT_ADMIN_SERVICE_ACCOUNT);
	}

	@Override
	public String getObjectAdminServiceAccountKey() {
		// The returned value is the JSON key text that RemoteStorageServiceFactory.create turns
		// into credentials.
		return companyConstantService.getConstantValue(organization, ConstantKey.GCP_UPLOADS_STORAGE_OBJECT_ADMIN_SERVICE_ACCOUNT_KEY);
	}

}
