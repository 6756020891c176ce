/*
 * Stand-in for the SSH library's SSH2SimpleClient (com.mindbright.ssh2), which is not here.
 * StartSSH2 only declares a field of this type and never sets or calls it.
 */
package com.mindbright.ssh2;

public class SSH2SimpleClient
{
}
