/*
 * Stand-in for the SSH library's PublicKey (com.mindbright.jca.security), which is not here.
 * A java.security public key; the keys the stand-in hands out are made by Keys.
 */
package com.mindbright.jca.security;

public interface PublicKey extends java.security.PublicKey
{
}
