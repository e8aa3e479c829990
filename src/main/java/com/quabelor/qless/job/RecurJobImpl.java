/*
 * Client-side handle for a recurring job, built either from explicit settings after
 * Writer.enqueueRecurJob registers the job or from a parsed JsonJob. The setters send a
 * RECUR_UPDATE command before copying the new value into a field. RECUR_UPDATE carries a field
 * name and a value, and move uses it too. Tagging, untagging and cancel use commands of their own.
 * The getters only return values held here and never ask the server.
 */
package com.quabelor.qless.job;

import com.quabelor.qless.Context;
import com.quabelor.qless.exception.InvalidParameterException;
import com.quabelor.qless.lua.LuaCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecurJobImpl extends AbstractJob implements RecurJob {

	private int interval;
	/**
	 * Retries.
	 */
	private int retries;
	/**
	 * Only set when the job is built from its JSON form.
	 */
	private int count;

	private int offset;

	private int backlog;

	public RecurJobImpl(Context context, String queueName, String jid, int priority, int interval, int offset, int retries,
		List<String> tags, int backlog, String className, Object[] userData) {
		super(context, queueName, jid, priority, tags, className, userData);
		// Interval must be at least 1, and offset and retries at least 0. Priority and backlog
		// pass through unchecked, and count stays 0.
		if (interval <= 0) {
			throw new InvalidParameterException("interval must > 0");
		}
		if (offset < 0) {
			throw new InvalidParameterException("offset must >= 0");
		}
		if (retries < 0) {
			throw new InvalidParameterException("retries must >= 0");
		}
		this.interval = interval;
		this.retries = retries;
		this.offset = offset;
		this.backlog = backlog;
	}

	public RecurJobImpl(final JsonJob jsonJob, Context context) {
		super(jsonJob, context);
		this.count = jsonJob.getCount();
		this.retries = jsonJob.getRetries();
		this.interval = jsonJob.getInterval();
		this.backlog = jsonJob.getBacklog();
	}

	@Override
	public Object move(String queue) {
		// Only the queue field on the server changes; nothing held by this object is updated.
		return getContext().getLuaScript().call(LuaCommand.RECUR_UPDATE, this.getJid(), "queue", queue);
	}

	@Override
	public Object cancel() {
		return getContext().getLuaScript().call(LuaCommand.UNRECUR, this.getJid());
	}

	@Override
	public Object tag(List<String> tags) {
		// The jid must come first, then each tag as a separate argument, so an empty tag list
		// sends only the jid; LuaScript.call prepends the command name and the current time.
		List<String> args = new ArrayList<String>();
		args.add(this.getJid());
		args.addAll(tags);
		return getContext().getLuaScript().call(LuaCommand.RECUR_TAG, args);
	}

	@Override
	public Object untag(List<String> tags) {
		List<String> args = new ArrayList<String>();
		args.add(this.getJid());
		args.addAll(tags);
		return getContext().getLuaScript().call(LuaCommand.RECUR_UNTAG, args);
	}

	@Override
	public Object setRetries(int retries) {
		Object result = getContext().getLuaScript().call(LuaCommand.RECUR_UPDATE, this.getJid(),
			"retries", Integer.toString(retries));

		// Set only after the call returns, so a script failure, which surfaces as a
		// RuntimeException, leaves the local value unchanged.
		this.retries = retries;

		return result;
	}

	@Override
	public Object setInterval(int interval) {
		Object result = getContext().getLuaScript().call(LuaCommand.RECUR_UPDATE, this.getJid(),
			"interval", Integer.toString(interval));

		this.interval = interval;

		return result;
	}

	@Override
	public Object setPriority(int priority) {
		Object result = getContext().getLuaScript().call(LuaCommand.RECUR_UPDATE, this.getJid(),
			"priority", Integer.toString(priority));

		// priority is an inherited field, updated here under the same rule, after the server
		// accepts the change; className below works the same way.
		this.priority = priority;

		return result;
	}

	@Override
	public Object setClassName(String className) {
		Object result = getContext().getLuaScript().call(LuaCommand.RECUR_UPDATE, this.getJid(),
			"klass", className);

		this.className = className;

		return result;
	}

	@Override
	public Object setUserData(Object[] userData) {
		// The same array is sent, in the udata form that Writer uses, and kept locally.
		Object[] udata = getSafeUserData(userData);

		// The data value is a JSON object with one entry holding the serialized array.
		Object result = getContext().getLuaScript().call(LuaCommand.RECUR_UPDATE, this.getJid(),
			"data", getContext().getJsonUtility().getGson().toJson(
				Collections.singletonMap(JsonJob.UDATA, getContext().getSerializer().serialize(udata))));

		this.userData = udata;

		return result;
	}

	@Override
	public Object setBacklog(int backlog) {
		Object result = getContext().getLuaScript().call(LuaCommand.RECUR_UPDATE, this.getJid(),
			"backlog", Integer.toString(backlog));

		this.backlog = backlog;

		return result;
	}

	public int getCount() {
		return this.count;
	}

	public int getInterval() {
		return this.interval;
	}

	public int getRetries() {
		return this.retries;
	}

	public int getOffset() {
		return this.offset;
	}

	public int getBacklog() {
		return this.backlog;
	}
}
