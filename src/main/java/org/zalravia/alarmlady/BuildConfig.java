package org.zalravia.alarmlady;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
