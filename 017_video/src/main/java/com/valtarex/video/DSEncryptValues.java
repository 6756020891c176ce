package com.valtarex.video;

/**
 * Holds the key, random numbers and timestamp gathered by DSConnect.dsConnectApplet.
 */
class DSEncryptValues {

    //timestamp taken during the connect ...
    public int timestamp;
    //Our random number ...
    public int randomNum;
    //Appliance random number ...
    public int applianceRandom;
    //Encryption key value ...
    public byte[] key;
}
