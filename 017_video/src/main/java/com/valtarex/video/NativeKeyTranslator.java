package com.valtarex.video;

/**
 * An interface describing a key translation routine.
 */
public interface NativeKeyTranslator
{
}
