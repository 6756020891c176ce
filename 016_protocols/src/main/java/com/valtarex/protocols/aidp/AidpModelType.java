/*
 * Defines integer codes that identify appliance models, each a public static final int with a
 * distinct value from 1 to 79 assigned in order. The discovery record in this package stores its
 * model as a plain int, so callers can compare that value against these constants with ==.
 */
package com.valtarex.protocols.aidp;

/**
 * Holds no state or methods and serves only as a namespace for the constants below.
 */
public class AidpModelType
{

    /**
     * Numbering starts at 1 and no constant uses 0, so a model value of 0, a negative value or one
     * above 79 matches none of these codes.
     */
    public static final int VALTAREX_CPS810 = 1;
    public static final int VALTAREX_CPS1610 = 2;
    public static final int VALTAREX_DS1800 = 3;
    public static final int VALTAREX_DSR1161 = 4;
    public static final int VALTAREX_DSR2161 = 5;
    public static final int VALTAREX_DSR4160 = 6;
    public static final int HP_1x1x16 = 7;
    public static final int HP_3x1x16 = 8;
    public static final int VALTAREX_A1000R = 9;
    public static final int VALTAREX_A2000R = 10;
    public static final int VALTAREX_A4000R = 11;
    public static final int DELL_2161DS = 12;
    public static final int IBM_RCM2161 = 13;
    public static final int BLACK_BOX_KV120A_E = 14;
    public static final int BLACK_BOX_KV121A_E = 15;
    public static final int FSC_KVM_s21611 = 16;
    public static final int FSC_KVM_s22611 = 17;
    public static final int VALTAREX_DSR800 = 18;
    public static final int VALTAREX_DSR1010 = 19;
    public static final int VALTAREX_DSR2010 = 20;
    public static final int VALTAREX_DSR4010 = 21;
    public static final int BLACK_BOX_SCPS_8 = 22;
    public static final int BLACK_BOX_SCPS_16 = 23;
    public static final int IBM_CCM_48 = 24;
    public static final int VALTAREX_BRANCH_KVM = 25;
    public static final int VALTAREX_DSR1020 = 26;
    public static final int VALTAREX_DSR2020 = 27;
    public static final int VALTAREX_DSR4020 = 28;
    public static final int VALTAREX_DSR8020 = 29;
    public static final int VALTAREX_DSR1022 = 30;
	/**
	 * Values continue the same unbroken sequence here; each code is one greater than the one
	 * before it, which keeps every value unique.
	 */
	public static final int VALTAREX_DSR1024 = 31;
	public static final int VALTAREX_EVR1500 = 32;
	public static final int VALTAREX_DSR8010 = 33;
	public static final int EQUINOX_CCM840 = 34;
	public static final int EQUINOX_CCM1640 = 35;
	public static final int EQUINOX_CCM4850 = 36;
	public static final int EQUINOX_CCM850  = 37;
	public static final int EQUINOX_CCM1650 = 38;
	public static final int VALTAREX_CPS820 = 39;
	public static final int VALTAREX_CPS1620 = 40;
	public static final int VALTAREX_CPS4820 = 41;
	public static final int VALTAREX_DVCREF = 42; //DVC reference design
	public static final int NEC_IPF = 43; // NEC IP filter
	public static final int IPMI_APPLIANCE = 44; // Generic IPMI appliance
	public static final int IBM_ASM = 45; //IBM Advanced Server Management
	public static final int VALTAREX_DRAC4 = 46; //Valtarex DRAC 4
	public static final int COMPAQ_ILO = 47; //HP ILO appliance
	public static final int VALTAREX_DSR1030 = 48;
	public static final int VALTAREX_DSR2030 = 49;
	public static final int VALTAREX_DSR4030 = 50;
	public static final int VALTAREX_DSR8030 = 51;
	public static final int HP_1600 = 52;
	public static final int HP_4800 = 53;
	/**
	 * A model suffix already used under a different prefix above still gets its own distinct code
	 * here, so the two constants are never equal.
	 */
	public static final int VALTAREX_CCM850 = 54;
	public static final int VALTAREX_CCM1650 = 55;
	public static final int VALTAREX_CCM4850 = 56;
	public static final int DELL_NAUTILUS_2 = 57;
	public static final int DELL_NAUTILUS_4 = 58;
	public static final int IBM_RCM_NAUTILUS_2 = 59;
	public static final int IBM_RCM_NAUTILUS_4 = 60;
	public static final int VALTAREX_DSR1031 = 61;
	public static final int VALTAREX_DSR1032 = 62;
	public static final int VALTAREX_DSR1034 = 63;
	public static final int VALTAREX_DSR2035 = 64;
	public static final int VALTAREX_DSR8035 = 65;
    public static final int HP_2x1x16_NAUTILUS = 66;
    public static final int HP_4x1x16_NAUTILUS = 67;
    public static final int EQUINOX_ESP_products = 68;
    
    /**
     * Numbering carries on from 68 with no gap after the blank line, so grouping in the source has
     * no effect on the values.
     */
    public static final int VALTAREX_SVIP_1020 = 69;
    public static final int VALTAREX_CCM4852 = 70;
    public static final int FSC_RCA4Plus = 71;
    
    public static final int FSC_KVM_s20411_NAUTILUS = 72;
    public static final int FSC_KVM_s31621_NAUTILUS = 73;
    public static final int FSC_KVM_s31641_NAUTILUS = 74;
    public static final int BLACK_BOX_NAUTILUS_2 = 75;
    public static final int BLACK_BOX_NAUTILUS_4 = 76;
    public static final int VALTAREX_NAUTILUS_2 = 77;
    public static final int VALTAREX_NAUTILUS_4 = 78;
    /**
     * The highest code is 79, so a new model would take 80. Because these are compile-time
     * constants, Java copies their values into calling classes, so changing an existing value also
     * requires recompiling every class that uses it.
     */
    public static final int EQUINOX_CCM4852 = 79;
}
