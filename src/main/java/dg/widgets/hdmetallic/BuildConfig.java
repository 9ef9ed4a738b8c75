package dg.widgets.hdmetallic;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
