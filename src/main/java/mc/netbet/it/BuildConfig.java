package mc.netbet.it;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
