package com.quabelor.qless.lua;

import com.quabelor.qless.Context;

/**
 * A script that takes the place of the standard "qless" script: it is loaded from
 * /qless-core/&lt;name&gt;.lua on the class path and called like the standard one.
 */
public class LuaPlugin extends LuaScript {

	/**
	 * name is the script's file name without the .lua extension.
	 */
	public LuaPlugin(Context context, String name) {
		super(context, name);
	}

}
