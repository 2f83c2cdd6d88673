package cn.com.talvorio.kpar;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
