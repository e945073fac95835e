package com.lorvatec.www.backgroundmusic6.communication.command;

/**
 * Each code is a five-byte frame of two 0xfb bytes, one command byte, then two 0xfe bytes. Only
 * ackCode17, which nothing sends, is named by its command byte, 0x11 = 17.
 */
public class CommandCodes {
    public static final byte[] QUERY_CONNECTION = {(byte)0xfb, (byte)0xfb, 0x12, (byte)0xfe, (byte)0xfe};
    public static final byte[] ackCode17 = {(byte)0xfb, (byte)0xfb, 0x11, (byte)0xfe, (byte)0xfe};
    public static final byte[] QUERY_SOURCE = {(byte)0xfb, (byte)0xfb, 0x10, (byte)0xfe, (byte)0xfe};
    public static final byte[] QUERY_PLAY_STATE = {(byte)0xfb, (byte)0xfb, 0x13, (byte)0xfe, (byte)0xfe};
    public static final byte[] START_FORWARD = {(byte)0xfb, (byte)0xfb, 0x30, (byte)0xfe, (byte)0xfe};
    public static final byte[] STOP_FORWARD = {(byte)0xfb, (byte)0xfb, 0x31, (byte)0xfe, (byte)0xfe};
    public static final byte[] PREVIOUS = {(byte)0xfb, (byte)0xfb, 0x20, (byte)0xfe, (byte)0xfe};
    public static final byte[] PLAY_PAUSE = {(byte)0xfb, (byte)0xfb, 0x21, (byte)0xfe, (byte)0xfe};
    public static final byte[] NEXT = {(byte)0xfb, (byte)0xfb, 0x22, (byte)0xfe, (byte)0xfe};
    public static final byte[] SELECT_LINE_IN = {(byte)0xfb, (byte)0xfb, 0x23, (byte)0xfe, (byte)0xfe};
    public static final byte[] SELECT_ALT_LINE_IN = {(byte)0xfb, (byte)0xfb, 0x24, (byte)0xfe, (byte)0xfe};
}
