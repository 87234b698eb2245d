package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's dialog error; the stand-in sign-in never raises it.
 */
public class DialogError extends Throwable {
}
