package com.google.vr.sdk.base;

/**
 * Constants collected in one place for convenience.
 */
public class Constants {
   /**
    * Compile-time constant, so Java copies this value into code that reads it; changing it affects
    * those callers only after they are recompiled.
    */
   public static final String VERSION = "1.0.1";
   /** Android intent category for launching a Daydream-ready VR app. */
  public static final String DAYDREAM_CATEGORY = "com.google.intent.category.DAYDREAM";
  /** Android intent category for launching a Cardboard-ready VR app. */
  public static final String CARDBOARD_CATEGORY = "com.google.intent.category.CARDBOARD";
  /** The intent extra for notifying if the activity was launched in VR mode. */
  public static final String EXTRA_VR_LAUNCH = "android.intent.extra.VR_LAUNCH";

  // This class is not instantiable.
  private Constants() {}
}
