package com.quabelor.qless.queue;

import com.quabelor.qless.job.Job;

import java.util.List;

/**
 * Reader API
 *
 */
public interface Reader {

	/**
	 * Pops the top of the queue
	 *
	 * @param count how many jobs to pop
	 * @return list of jobs
	 */
	public List<Job> pop(int count);

	/**
	 * Check on the next job in the queue
	 *
	 * @param count how many to peek
	 * @return list of jobs
	 */
	public List<Job> peek(int count);

}
