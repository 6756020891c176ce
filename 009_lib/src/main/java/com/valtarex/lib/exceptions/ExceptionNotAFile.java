package com.valtarex.lib.exceptions;

import java.io.File;

public class ExceptionNotAFile extends Exception {

	private File file;

	public ExceptionNotAFile(String message, File file) {
		super(message);
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
