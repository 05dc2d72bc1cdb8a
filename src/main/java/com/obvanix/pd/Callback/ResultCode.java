/*
 * Defines the integer codes that PDReflectResult passes to the game's listener; the pay path maps
 * every payment onto SUCCESS or FAIL.
 */
package com.obvanix.pd.Callback;

/**
 * Result codes that the game's listener receives.
 */
public class ResultCode {
    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_FAIL = 1;
    public static final int RESULT_CODE_CANCEL = 2;
}
