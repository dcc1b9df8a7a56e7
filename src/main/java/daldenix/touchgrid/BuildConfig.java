package daldenix.touchgrid;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
