package com.valtarex.lib.exceptions;

public class ExceptionUserCancelled extends Exception {
}
