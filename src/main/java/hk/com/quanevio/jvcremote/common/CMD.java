/*
 * Integer command codes in three bands: 0 to 11 for basic source, volume, track and play controls,
 * 256 to 268 for direct numeric entry with digits, clear and enter, and 4096 to 4106 for touch
 * gestures. All values are distinct, so a code alone identifies its command.
 */
package hk.com.quanevio.jvcremote.common;

public class CMD {
    /**
     * Basic controls take small codes; 9 and 10 are not assigned, so the play command sits at 11.
     */
    public static final int CMD_CONTROL_SRC_NEXT = 0;
    public static final int CMD_CONTROL_SRC_PRE = 1;
    public static final int CMD_CONTROL_VOL_UP = 2;
    public static final int CMD_CONTROL_VOL_DOWN = 3;
    public static final int CMD_CONTROL_MUTE = 4;
    public static final int CMD_CONTROL_NEXT = 5;
    public static final int CMD_CONTROL_PREV = 6;
    public static final int CMD_CONTROL_UP = 7;
    public static final int CMD_CONTROL_DOWN = 8;
    public static final int CMD_CONTROL_PLAY = 11;
    /**
     * Each digit code is 257 plus the digit, for example 7 maps to 264.
     */
    public static final int CMD_CONTROL_0 = 257;
    public static final int CMD_CONTROL_1 = 258;
    public static final int CMD_CONTROL_2 = 259;
    public static final int CMD_CONTROL_3 = 260;
    public static final int CMD_CONTROL_4 = 261;
    public static final int CMD_CONTROL_5 = 262;
    public static final int CMD_CONTROL_6 = 263;
    public static final int CMD_CONTROL_7 = 264;
    public static final int CMD_CONTROL_8 = 265;
    public static final int CMD_CONTROL_9 = 266;
    public static final int CMD_CONTROL_CLEAR = 267;
    public static final int CMD_CONTROL_ENTER = 268;
    /**
     * The direct-entry code is 256, just below the digit codes, though it is declared after them.
     */
    public static final int CMD_CONTROL_DIRECT = 256;
    /**
     * Gesture codes start at 4096 for a tap and count up by one for each slide or curve direction.
     */
    public static final int CMD_CONTROL_TAP = 4096;
    public static final int CMD_CONTROL_RIGHT_SLIDE = 4097;
    public static final int CMD_CONTROL_LEFT_SLIDE = 4098;
    public static final int CMD_CONTROL_UP_SLIDE = 4099;
    public static final int CMD_CONTROL_DOWN_SLIDE = 4100;
    public static final int CMD_CONTROL_RIGHT_CURVE = 4101;
    public static final int CMD_CONTROL_LEFT_CURVE = 4102;
    public static final int CMD_CONTROL_UP_CURVE = 4103;
    public static final int CMD_CONTROL_DOWN_CURVE = 4104;
    public static final int CMD_CONTROL_UP_SLIDE_TWO_FINGER = 4105;
    public static final int CMD_CONTROL_DOWN_SLIDE_TWO_FINGER = 4106;
}
