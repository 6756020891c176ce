package com.valtarex.avworks.nmm.avr;

/**
 * An integer value read as a set of bits.
 */
public class MaskValue
{
    private int value;

    public MaskValue(int value)
    {
        this.value = value;
    }

    /**
     * @return true if every bit of mask is set in the value
     */
    public boolean isMaskSet(int mask)
    {
        return (value & mask) == mask;
    }
}
