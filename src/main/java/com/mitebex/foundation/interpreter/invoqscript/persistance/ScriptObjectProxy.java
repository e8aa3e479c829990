package com.mitebex.foundation.interpreter.invoqscript.persistance;

/** A stored script object, loaded into its script object when a script uses it. */
public class ScriptObjectProxy {
}
