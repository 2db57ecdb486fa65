package by.soldeto.comicsbook;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
