/*
 * Reader that pulls jobs from a named queue on behalf of one worker. Both constructors reject an
 * empty worker name after Queue has checked the queue name. pop and peek turn the script's JSON
 * list into JobImpl objects through Queue.convertToJob.
 */
package com.quabelor.qless.queue;

import com.quabelor.qless.Context;
import com.quabelor.qless.exception.InvalidParameterException;
import com.quabelor.qless.job.Job;
import com.quabelor.qless.lua.LuaCommand;
import com.quabelor.qless.util.Utility;

import java.util.List;

public class ReaderImpl extends Queue implements Reader {

	private final String workerName;

	public ReaderImpl(Queue queue, String workerName) {
		super(queue.getContext(), queue.getQueueName());
		if (Utility.isEmptyString(workerName)) {
			throw new InvalidParameterException("Worker name must not empty");
		}
		this.workerName = workerName;
	}

	public ReaderImpl(Context context, String queueName, String workerName) {
		super(context, queueName);
		if (Utility.isEmptyString(workerName)) {
			throw new InvalidParameterException("Worker name must not empty");
		}
		this.workerName = workerName;
	}

	@Override
	public List<Job> pop(int count) {
		// A count of zero or less is sent as "1", so pop(0) asks for one job while pop(3) sends
		// "3"; only pop passes the worker name.
		String json = (String) getContext().getLuaScript().call(LuaCommand.POP, getQueueName(), getWorkerName(),
			count > 0 ? Integer.toString(count) : "1");
		return convertToJob(json);
	}

	@Override
	public List<Job> peek(int count) {
		String json = (String) getContext().getLuaScript().call(LuaCommand.PEEK, getQueueName(),
			count > 0 ? Integer.toString(count) : "1");
		return convertToJob(json);
	}

	/**
	 * @return the workerName
	 */
	private String getWorkerName() {
		return workerName;
	}
}
