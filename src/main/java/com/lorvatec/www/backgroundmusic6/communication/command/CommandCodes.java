package com.lorvatec.www.backgroundmusic6.communication.command;

/**
 * Each code is a five-byte frame of two 0xfb bytes, one command byte, then two 0xfe bytes. The
 * command byte matches the number in the field name, e.g. 0x12 = 18.
 */
public class CommandCodes {
    public static final byte[] ackCode18 = {(byte)0xfb, (byte)0xfb, 0x12, (byte)0xfe, (byte)0xfe};
    public static final byte[] ackCode17 = {(byte)0xfb, (byte)0xfb, 0x11, (byte)0xfe, (byte)0xfe};
    public static final byte[] nameRequestCode16 = {(byte)0xfb, (byte)0xfb, 0x10, (byte)0xfe, (byte)0xfe};
    public static final byte[] ackCode19 = {(byte)0xfb, (byte)0xfb, 0x13, (byte)0xfe, (byte)0xfe};
    public static final byte[] requestCode48 = {(byte)0xfb, (byte)0xfb, 0x30, (byte)0xfe, (byte)0xfe};
    public static final byte[] requestCode49 = {(byte)0xfb, (byte)0xfb, 0x31, (byte)0xfe, (byte)0xfe};
    public static final byte[] requestCode32 = {(byte)0xfb, (byte)0xfb, 0x20, (byte)0xfe, (byte)0xfe};
    public static final byte[] requestCode33 = {(byte)0xfb, (byte)0xfb, 0x21, (byte)0xfe, (byte)0xfe};
    public static final byte[] requestCode34 = {(byte)0xfb, (byte)0xfb, 0x22, (byte)0xfe, (byte)0xfe};
    public static final byte[] requestCode35 = {(byte)0xfb, (byte)0xfb, 0x23, (byte)0xfe, (byte)0xfe};
    public static final byte[] requestCode36 = {(byte)0xfb, (byte)0xfb, 0x24, (byte)0xfe, (byte)0xfe};
}
