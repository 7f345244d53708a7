package com.velrania.oberonsaga;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
