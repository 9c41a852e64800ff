// Backend stand-in: a refused call, answered with ok false and the message as error (and errorid
// when given, as a string).
package com.garbenor.standin;

class Refusal extends Exception {
	private static final long serialVersionUID = 1L;

	final String mErrorId;

	Refusal(String message) {
		this(message, null);
	}

	Refusal(String message, String errorId) {
		super(message);
		mErrorId = errorId;
	}
}
