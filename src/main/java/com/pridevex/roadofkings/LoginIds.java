/*
 * Constant resource ids for looking up the login dialog's buttons, message and text fields. Each
 * must equal the id that the app resources define.
 */
package com.pridevex.roadofkings;

/**
 * Android resource ids of the login dialog views.
 */
public final class LoginIds {
    public static final int btn_cancel = 0x7f050004;
    public static final int btn_login = 0x7f050003;
    public static final int login_message = 0x7f050000;
    public static final int password = 0x7f050002;
    public static final int txt_name = 0x7f050001;
}
