/*
 * Declares a class whose only constructor is private, so it cannot be instantiated.
 */
package com.valtarex.video;

public class DSCursor {
    private DSCursor() {
    }
}
