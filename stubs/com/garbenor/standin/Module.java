// Backend stand-in: one module of the app's HTTP API (the "m" of /api/api.php?m=..&a=..). Backend
// makes one instance of the class named as the module at the module's first call and hands it each
// call; the instance holds that module's data. Calls run one at a time (under Backend's lock).
package com.garbenor.standin;

import java.io.IOException;
import java.util.Map;

abstract class Module {

	final Backend mBackend;

	Module(Backend backend) {
		mBackend = backend;
	}

	/**
	 * Answers the action a with the call's parameters p into r (which holds ok already); false when
	 * the module has no such action.
	 */
	abstract boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal, IOException;

	/**
	 * The HTML page of the action a that a WebView or a browser loads with a plain GET (no
	 * checktime), its parameters in p; null when the module has none.
	 */
	String page(String a, Map<String, String> p) {
		return null;
	}
}
