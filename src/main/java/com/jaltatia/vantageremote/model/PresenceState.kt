package com.jaltatia.vantageremote.model

/**
 * The numbers below are declaration order; inserting or reordering constants shifts them.
 */
enum class PresenceState {
    UNSPECIFIED,    //=0 Undefined.
    UNKNOWN,        //=1 Unknown.
    AVAILABLE,      //=2 Available.
    ON_A_CALL,      //=3 On a call.
    BUSY,           //=4 Busy.
    AWAY,           //=5 Away.
    DO_NOT_DISTURB, //=6 Do not Disturb.
    OUT_OF_OFFICE,  //=7 Out of Office.
    OFFLINE;        //=8 Offline.
}
