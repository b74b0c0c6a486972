/*
 * Holds integer codes for share states and trading phases, with short display names for the
 * phases. Code that implements the interface can use the constants without qualification.
 */
package app.data;

/**
Constants for share state codes and trading phases.
*/
public interface PhaseCodes
{
    int CODE_48 = 48;
    int CODE_0 = 0;
    int CODE_1 = 1;
    int CODE_2 = 2;
    int CODE_3 = 3;
    int CODE_4 = 4;
    int CODE_5 = 5;
    int CODE_6 = 6;
    int CODE_7 = 7;
    int CODE_8 = 8;
    int CODE_9 = 9;
    int CODE_10 = 10;
    int CODE_11 = 11;
    int CODE_12 = 12;
    int CODE_13 = 13;
    int CODE_14 = 14;
    int CODE_15 = 15;
    int CODE_16 = 16;
    int CODE_17 = 17;
    int CODE_18 = 18;
    int CODE_19 = 19;
    int CODE_20 = 20;
    int CODE_21 = 21;
    int CODE_22 = 22;
    int CODE_23 = 23;
    int CODE_24 = 24;
    int CODE_25 = 25;
    int CODE_26 = 26;
    int CODE_27 = 27;
    int CODE_28 = 28;
    int CODE_29 = 29;
    int CODE_30 = 30;
    int CODE_31 = 31;
    int CODE_32 = 32;
    int CODE_33 = 33;
    int CODE_34 = 34;
    int CODE_35 = 35;
    int CODE_36 = 36;
    int CODE_37 = 37;
    int CODE_38 = 38;
    int CODE_39 = 39;
    int CODE_40 = 40;
    int CODE_41 = 41;
    int CODE_42 = 42;
    int CODE_43 = 43;
    int CODE_44 = 44;
    int CODE_45 = 45;
    int CODE_46 = 46;
    int CODE_47 = 47;

    /**
     * PHASE_NAMES has one entry per value from PHASE_NONE (0) to PHASE_SUSPENDED (18), so a phase
     * value can index it directly. Any value outside 0 to 18 throws
     * ArrayIndexOutOfBoundsException.
     */
    int PHASE_NONE = 0;
    int PHASE_START = 1;
    int PHASE_PRETRADE = 2;
    int PHASE_OPEN_CALL = 3;
    int PHASE_INTRADAY_CALL = 4;
    int PHASE_CLOSE_CALL = 5;
    int PHASE_OPEN_BOOK = 6;
    int PHASE_INTRA_BOOK = 7;
    int PHASE_CLOSE_BOOK = 8;
    int PHASE_OPEN_OOBB = 9;
    int PHASE_INTRA_OOBB = 10;
    int PHASE_CLOSE_OOBB = 11;
    int PHASE_BETWEEN = 12;
    int PHASE_TRADE = 13;
    int PHASE_VOLA = 14;
    int PHASE_POSTTRADE = 15;
    int PHASE_ENDTRADE = 16;
    int PHASE_HALT = 17;
    int PHASE_SUSPENDED = 18;

    /** Display names of the phases, indexed by phase number. */
    String[] PHASE_NAMES =
    {
        "", "START", "PRETR", "OCALL", "ICALL", "CCALL", "OPOBB", "IPOBB", "CPOBB",
        "OOBB", "IOBB", "COBB", "BETW", "TRADE", "VOLA", "POSTR", "ENDTR",
        "HALT", "SUSP"
    };

    /**
     * CODE_7_ALT and CODE_8_ALT hold the same values as CODE_7 and CODE_8, so a switch statement
     * cannot use both of a pair as case labels.
     */
    int CODE_7_ALT = 7;
    int CODE_8_ALT = 8;
    int CODE_81 = 81;
    int CODE_1073742101 = 1073742101;
    int CODE_1073741827 = 1073741827;
    int CODE_1073741828 = 1073741828;
    int CODE_1073741829 = 1073741829;
    int CODE_1073741830 = 1073741830;
    int CODE_1073741857 = 1073741857;
    int CODE_1073741859 = 1073741859;
    int CODE_1073741860 = 1073741860;
    int CODE_1073741862 = 1073741862;
    int CODE_1073741864 = 1073741864;
    int CODE_1073741865 = 1073741865;
    int CODE_1073741853 = 1073741853;
    int CODE_1073741877 = 1073741877;
    int CODE_1073741959 = 1073741959;
    int CODE_1073741966 = 1073741966;
    int CODE_MINUS_1073741833 = -1073741833;

    /**
     * In Java source this literal is a single backslash followed by SYNPHASE.
     */
    String SYNPHASE_LABEL = "\\SYNPHASE";
    /**
     * These are short constants, so they can be passed without a cast wherever a short is
     * expected.
     */
    short CODE_180 = 180;
    short CODE_32_SHORT = 32;
    short CODE_0_SHORT = 0;
}
