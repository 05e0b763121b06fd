package hram.recipe;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
