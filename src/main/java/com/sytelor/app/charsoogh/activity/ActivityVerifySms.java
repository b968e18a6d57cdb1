package com.sytelor.app.charsoogh.activity;

/** The SMS sign-in screen; its sign-in is not in this code, only its receiver registration. */
public class ActivityVerifySms extends BaseActivity {
}
