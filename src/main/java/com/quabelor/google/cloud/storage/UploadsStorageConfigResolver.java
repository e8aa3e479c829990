package com.quabelor.google.cloud.storage;

import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;

/**
 * Resolves the storage settings for user upload files from the company constants of one
 * organization, the same way as for attachments.
 */
public class UploadsStorageConfigResolver extends AttachmentsStorageConfigResolver {

	public UploadsStorageConfigResolver(CompanyConstantService companyConstantService, Organization organization) {
		// Only the constant keys differ from attachments: the bucket name, the service account and
		// its key come from the uploads constants of this organization.
		super(companyConstantService, organization, ConstantKey.GCP_UPLOADS_STORAGE_BUCKET_NAME,
				ConstantKey.GCP_UPLOADS_STORAGE_OBJECT_ADMIN_SERVICE_ACCOUNT, ConstantKey.GCP_UPLOADS_STORAGE_OBJECT_ADMIN_SERVICE_ACCOUNT_KEY);
	}
}
