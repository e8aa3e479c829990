/*
 * Holds one set of on/off flags for background purge and sync jobs and publishes them over JMX.
 * Callers flip a flag through the setters on the single shared instance. JMX clients read the
 * flags through the JobMXBean getters as 1 or 0. register must be called once to place that
 * instance on the platform MBean server; until then the flags can still be set but no JMX client
 * can see them.
 */
package com.mitebex.apex.component.scheduling;

import java.lang.management.ManagementFactory;

import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.OperationsException;

public class JobMXHolder implements JobMXBean {
	
	/**
	 * The only instance, because the constructor is private; the setters and register both act on
	 * this object.
	 */
	public static final JobMXHolder instance = new JobMXHolder();
	
	private boolean purgingExpired;
	private boolean purgingCoverages;
	private boolean purgingRevision;
	private boolean purgingPerformance;
	private boolean purgingStats;
	private boolean purgingSecurityAudit;
	private boolean purgingDeleted;
	private boolean purgingDeletedCompany;
	private boolean purgingPasswordReset;
	/**
	 * These four flags have setters but no JobMXBean getter, so JMX exposes no attribute for them.
	 */
	private boolean purgingExternalPropertySetResponses;
	private boolean purgingExpiredIntegrationTickets;
	private boolean purgingExpiredIntegrationLogs;
	private boolean purgingExpiredSignals;

	private boolean runningEpic;
	
	/**
	 * Registers the singleton under a fixed ObjectName. A second call fails with
	 * InstanceAlreadyExistsException, a subclass of OperationsException, so it surfaces as a
	 * RuntimeException like the other checked JMX failures.
	 */
	public static void register() {
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		try {
			ObjectName name = new ObjectName("com.quabelor:type=JobTiming");
			mbs.registerMBean(instance, name);
		} catch (OperationsException e) {
			throw new RuntimeException(e);
		} catch (MBeanRegistrationException e) {
			throw new RuntimeException(e);
		}
	}

	private JobMXHolder() {
	}
	
	@Override
	public int getPurgingExpired() {
		// JMX clients see an int attribute, so true is reported as 1 and false as 0.
		return purgingExpired ? 1 : 0;
	}

	public void setPurgingExpired(boolean running) {
		this.purgingExpired = running;
	}

	@Override
	public int getPurgingCoverages() {
		return purgingCoverages ? 1 : 0;
	}

	public void setPurgingCoverages(boolean running) {
		this.purgingCoverages = running;
	}
	
	@Override
	public int getPurgingRevision() {
		return purgingRevision ? 1 : 0;
	}

	public void setPurgingRevision(boolean purgingRevision) {
		this.purgingRevision = purgingRevision;
	}

	@Override
	public int getPurgingPerformance() {
		return purgingPerformance ? 1 : 0;
	}

	public void setPurgingPerformance(boolean purgingPerformance) {
		this.purgingPerformance = purgingPerformance;
	}

	@Override
	public int getPurgingStats() {
		return purgingStats ? 1 : 0;
	}

	public void setPurgingStats(boolean purging) {
		this.purgingStats = purging;
	}

	@Override
	public int getPurgingSecurityAudit() {
		return purgingSecurityAudit ? 1 : 0;
	}

	public void setPurgingSecurityAudit(boolean purging) {
		this.purgingSecurityAudit = purging;
	}

	@Override
	public int getPurgingDeleted() {
		return purgingDeleted ? 1 : 0;
	}

	public void setPurgingDeleted(boolean running) {
		this.purgingDeleted = running;
	}

	@Override
	public int getRunningEpic() {
		return runningEpic ? 1 : 0;
	}

	public void setRunningEpic(boolean running) {
		this.runningEpic = running;
	}

	@Override
	public int getPurgingDeletedCompany() {
		return purgingDeletedCompany ? 1 : 0;
	}

	public void setPurgingDeletedCompany(boolean purgingDeletedCompany) {
		this.purgingDeletedCompany = purgingDeletedCompany;
	}

	@Override
	public int getPurgingPasswordReset() {
		return purgingPasswordReset ? 1 : 0;
	}

	public void setPurgingPasswordReset(boolean purgingPasswordReset) {
		this.purgingPasswordReset = purgingPasswordReset;
	}

	/**
	 * This getter is not declared in JobMXBean, so Java callers can read the value but JMX does
	 * not expose it as an attribute.
	 */
	public int getPurgingExternalPropertySetResponses() {
		return purgingExternalPropertySetResponses ? 1 : 0;
	}

	public void setPurgingExternalPropertySetResponses(boolean purgingExternalPropertySetResponses) {
		this.purgingExternalPropertySetResponses = purgingExternalPropertySetResponses;
	}

	public void setPurgingExpiredIntegrationTickets(boolean purgingExpiredIntegrationTickets) {
		this.purgingExpiredIntegrationTickets = purgingExpiredIntegrationTickets;
	}

	public void setPurgingExpiredIntegrationLogs(boolean purgingExpiredIntegrationLogs) {
		this.purgingExpiredIntegrationLogs = purgingExpiredIntegrationLogs;
	}

	public void setPurgingExpiredSignals(boolean purgingExpiredSignals) {
		this.purgingExpiredSignals = purgingExpiredSignals;
	}

}
