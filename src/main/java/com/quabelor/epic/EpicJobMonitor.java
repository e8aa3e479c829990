package com.quabelor.epic;

import com.mitebex.apex.services.view.EpicJobService;

/**
 * Keeps, for the running EPIC data synchronization, its name and the job service that records its
 * progress.
 */
public final class EpicJobMonitor {
	/**
	 * This is process-wide state. Every access is synchronized on the class, so a value set on one
	 * thread is seen by others. Both values start null.
	 */
	private static String synchronizationName;
	private static EpicJobService epicService;

	private EpicJobMonitor() {
	}

	public static synchronized void initMonitor(String name) {
		synchronizationName = name;
	}

	public static synchronized void setEpicSerivce(EpicJobService service) {
		epicService = service;
	}

	public static synchronized String getSynchronizationName() {
		return synchronizationName;
	}

	public static synchronized EpicJobService getEpicService() {
		return epicService;
	}
}
