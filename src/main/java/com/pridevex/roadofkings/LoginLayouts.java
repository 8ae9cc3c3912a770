/*
 * Layout resource id used to inflate the login dialog; it must match the resources.
 */
package com.pridevex.roadofkings;

/**
 * Android layout resource ids.
 */
public final class LoginLayouts {
    public static final int login_dialog = 0x7f030000;
}
