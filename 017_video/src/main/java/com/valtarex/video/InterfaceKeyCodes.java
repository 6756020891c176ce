/*
 * Declares an empty public interface with no constants or methods.
 */
package com.valtarex.video;

public interface InterfaceKeyCodes
{
}
