package com.mitebex.foundation.epic;

/**
 * Status of a data synchronization job.
 */
public enum SynchronizationJobStatus {
	DATA_SYNC_PROCESSING,
	DATA_SYNC_FAILED,
	COMPLETED_WITH_ERRORS,
	JOB_SUCCESS;

	/** Keys of the audit messages of a job, as stored. */
	public enum Messages {
		DATA_SYNC_STARTED("datasync.started"),
		DATA_SYNC_FAILED("datasync.failed"),
		COMPLETED_WITH_ERRORS("datasync.completed_with_errors"),
		COMPLETED_SUCCESSFULLY("datasync.completed_successfully");

		/**
		 * This string, not the constant name, is what is stored.
		 */
		private final String dbValue;

		Messages(String dbValue) {
			this.dbValue = dbValue;
		}

		public String getDbValue() {
			return dbValue;
		}
	}
}
