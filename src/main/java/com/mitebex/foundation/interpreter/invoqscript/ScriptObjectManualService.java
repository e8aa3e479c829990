package com.mitebex.foundation.interpreter.invoqscript;

/** Finds the script objects shared by the scripts of a process, by key. */
public interface ScriptObjectManualService {

    /** The script object stored under the key, or null. */
    ScriptObject getScriptObject(String objectKey);
}
