package biz.gallelor.monsterzombie2lnfree;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
