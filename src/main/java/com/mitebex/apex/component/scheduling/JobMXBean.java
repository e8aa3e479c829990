/*
 * JMX view of scheduled job activity; each getter returns an int that JobMXHolder reports as 1
 * when the matching flag is set and 0 otherwise.
 */
package com.mitebex.apex.component.scheduling;

public interface JobMXBean {

	public int getPurgingExpired();
	
	public int getPurgingCoverages();
	
	public int getPurgingRevision();

	public int getPurgingPerformance();

	public int getPurgingStats();

	public int getPurgingSecurityAudit();

	public int getPurgingDeleted();

	public int getRunningEpic();

	public int getPurgingDeletedCompany();

	public int getPurgingPasswordReset();
}
