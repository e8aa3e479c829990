package com.mitebex.foundation.component.communication;

import com.mitebex.foundation.type.Priority;

import java.io.Serializable;

/**
 * A message carried by the {@link MessageBus}.
 */
public class MessageBusMessage implements Serializable {
	/**
	 * Change it when the serialized form changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 0 until set.
	 */
	private long id;
	private String companyName;
	/**
	 * MEDIUM unless set otherwise; a setter call can make it null.
	 */
	private Priority priority = Priority.MEDIUM;
	/**
	 * False by default, so processing is not logged at info level.
	 */
	private boolean monitored;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public Priority getPriority() {
		return priority;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	/** @return whether the processing of this message is logged at info level */
	public boolean isMonitored() {
		return monitored;
	}

	public void setMonitored(boolean monitored) {
		this.monitored = monitored;
	}
}
