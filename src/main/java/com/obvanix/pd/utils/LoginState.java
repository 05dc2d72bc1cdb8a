/*
 * Static fields shared across the SDK that keep the server's answers about the logged-in player as
 * raw strings. They stay null until set.
 */
package com.obvanix.pd.utils;

/**
 * What the server said of the logged-in player at the last login.
 */
public class LoginState {
    public static String idCard;
    public static String isRealName;
    public static String create;
    public static String isAdUser;
    public static String certificate;
    public static String aas;
    public static String idToken;
    public static String millsec;
}
