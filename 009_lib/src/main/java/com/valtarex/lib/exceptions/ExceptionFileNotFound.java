package com.valtarex.lib.exceptions;

import java.io.File;

public class ExceptionFileNotFound extends Exception {

	private File file;

	public ExceptionFileNotFound(String message, File file) {
		super(message);
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
