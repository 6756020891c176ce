/*
 * Declares a NativeKeyTranslator implementation that adds no members of its own.
 */
package com.valtarex.video;

public class SolarisKeyTranslator implements NativeKeyTranslator
{
}
