package com.zalvonix.chunan;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
