package com.valtarex.avworks.nmm.avr;

/**
 * Constants of the DS appliances.
 */
public class AvrConstants
{
    /**
     * Bits of the session status (dsSessionTableStatus): locked and reserved give the states of
     * JPanelStatusAvr (STATE_LOCKED 1, STATE_RESERVED 2, both 3); the observable bit tells whether
     * the session can be shared, and only then do the other bits show.
     */
    public static final int SESS_LOCKED = 0x01;
    public static final int SESS_RESERVED = 0x02;
    public static final int SESS_OBSERVABLE = 0x04;
}
