package com.cymelia.xeroxprintback;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
