package com.valtarex.lib.exceptions;

public class ExceptionConstructorFailed extends Exception {

	public ExceptionConstructorFailed() {
		super();
	}

	public ExceptionConstructorFailed(String message) {
		super(message);
	}

	public ExceptionConstructorFailed(Throwable cause) {
		super(cause);
	}

	public ExceptionConstructorFailed(String message, Throwable cause) {
		super(message, cause);
	}
}
