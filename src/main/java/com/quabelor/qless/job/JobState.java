/*
 * Names the state changes passed to listeners and stored as the job's state.
 */
package com.quabelor.qless.job;

public enum JobState {

    CANCEL, RETRY, FAILED, COMPLETED, MOVE
}
