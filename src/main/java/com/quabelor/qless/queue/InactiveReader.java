/*
 * Reader fixed to the queue name "inactive". Its pop and peek return an empty immutable list for
 * any count and never call the script.
 */
package com.quabelor.qless.queue;

import com.quabelor.qless.Context;
import com.quabelor.qless.job.Job;

import java.util.Collections;
import java.util.List;

public class InactiveReader extends Queue implements Reader {

	public InactiveReader(Context context) {
		super(context, "inactive");
	}

	private static final String INACTIVE = "inactive";

	@Override
	public List<Job> pop(int count) {
		return Collections.emptyList();
	}

	@Override
	public List<Job> peek(int count) {
		return Collections.emptyList();
	}

}
