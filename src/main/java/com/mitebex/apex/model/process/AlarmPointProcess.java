package com.mitebex.apex.model.process;

import java.util.Set;

/** A process run for an event. */
public interface AlarmPointProcess {

    /** Keys of the script objects the process shares. */
    Set<String> getSharedScriptObjectKeys();
}
