/*
 * Declares the single lookup that turns a ScriptObjectId into the ScriptObjectProxy stored for it.
 */
package com.mitebex.apex.dao;

import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectId;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectProxy;

/** Access to stored script objects. */
public interface ScriptObjectDAO {

    ScriptObjectProxy getScriptObjectProxy(ScriptObjectId id);
}
