package com.valtarex.lib.exceptions;

import java.io.File;

public class ExceptionFileNotReadable extends Exception {

	private File file;

	public ExceptionFileNotReadable(String message, File file) {
		super(message);
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
