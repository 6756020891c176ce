package com.valtarex.lib.exceptions;

public class ExceptionAlreadyExists extends Exception {
}
