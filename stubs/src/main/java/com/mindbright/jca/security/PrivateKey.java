/*
 * Stand-in for the SSH library's PrivateKey (com.mindbright.jca.security), which is not here.
 * A java.security private key; the keys the stand-in hands out are made by Keys.
 */
package com.mindbright.jca.security;

public interface PrivateKey extends java.security.PrivateKey
{
}
