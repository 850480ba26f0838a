/*
 * Constants and one helper for reading what a remote component command sends back: the tags that
 * start each line of its reply, and a decoder that turns hex text into raw bytes.
 */
package oracle.as.management.mbeans.util;

import java.util.HexFormat;

/**
 * Line tags of the registration information that a remote component command sends back, one
 * value a line after its tag. No tag is a prefix of another, so RemoteCommandRegistrationInfo
 * can test them in any order.
 */
public class RemoteCommandUtil {
  public static final String MBEAN_CLASS_NAME = "MBEAN_CLASS_NAME=";
  public static final String MBEAN_INTERFACE_NAME = "MBEAN_INTERFACE_NAME=";
  public static final String MBEAN_PROXY_PORT = "MBEAN_PROXY_PORT=";
  public static final String MBEAN_PROPERTY_NAME = "MBEAN_PROPERTY_NAME=";
  public static final String MBEAN_PROPERTY_VALUE = "MBEAN_PROPERTY_VALUE=";
  public static final String MBEAN_EM_PROPERTY_NAME = "MBEAN_EM_PROPERTY_NAME=";
  public static final String MBEAN_EM_PROPERTY_VALUE = "MBEAN_EM_PROPERTY_VALUE=";
  public static final String MBEAN_EWALLET = "MBEAN_EWALLET=";
  public static final String MBEAN_CWALLET = "MBEAN_CWALLET=";

  /**
   * Decodes hex text, two digits a byte in either case, to the bytes it stands for. Text of odd
   * length or with other characters throws IllegalArgumentException.
   */
  public static byte[] hexToRaw(String hex) {
    // HexFormat.of() uses no delimiter, prefix or suffix, so the digits run together: "0a0B" gives
    // {10, 11}, and "ff" gives 255, which a Java byte holds as -1.
    return HexFormat.of().parseHex(hex);
  }
}
