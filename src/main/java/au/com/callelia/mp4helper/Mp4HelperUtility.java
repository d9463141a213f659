package au.com.callelia.mp4helper;

/**
 * Both methods are native, so the JNI library must be loaded before either is called.
 */
public class Mp4HelperUtility {
  // JNI Interface for native *.cpp functions...
  public static native int processMp4HeaderData(byte[] data);

  public static native byte[] trimInfoWithStartTime(double startSec, double durationSec, long[] vecStartTime);
}
