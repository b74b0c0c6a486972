package gui;

/**
 * 
 * This class represents a set of methods for converting byte arrays, Strings, integers, etc to and fro hex
 * 
 */

public class HexCodec {

  /**
   * Hex digits indexed by value
   */
  private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

  /**
   * Shared buffers. Each converter holds the array's lock until bytesToHex has read it, so
   * concurrent callers cannot overwrite each other's bytes.
   */
  private static byte[] scratch1 = new byte[1];
  private static byte[] scratch2 = new byte[2];
  private static byte[] scratch4 = new byte[4];
  private static byte[] scratch8 = new byte[8];

  public static final String toHex(int b) {
    // Uses the standard digits 0-9a-f and keeps only the low byte: 78 gives "4e" and 300 gives
    // "2c". A negative b yields a negative index and throws.
    int lo = b % 16;
    int hi = ((b - lo) / 16) % 16;
    char[] val = new char[2];
    val[0] = HEX_DIGITS[hi];
    val[1] = HEX_DIGITS[lo];
    return new String(val);
  }

  /**
   * This method converts a two char hex pair into a char, e.g. "4E" is converted to 'N'.
   */
  private static char parseHexPair(char[] s) {
    int high, low;
    // & 0xdf clears the lower-case bit, so 'e' and 'E' both give 14; "4E" is 4*16+14 = 78.
    if (s[0] >= 'A')
      high = (((s[0] & 0xdf) - 'A') + 10);
    else
      high = (s[0] - '0');
    if (s[1] >= 'A')
      low = (((s[1] & 0xdf) - 'A') + 10);
    else
      low = (s[1] - '0');
    return (char) (high * 16 + low);
  }

  /**
   * This method decodes a URL encoded string.
   */
  public static String urlDecode(String t) {
    int pos = 0;
    int l = 0;
    StringBuffer sb = new StringBuffer();
    char[] v = null;
    // '+' becomes a space before decoding, so an encoded "%2B" still yields '+'. Each '%' must be
    // followed by two characters, and each %XX becomes exactly one char.
    t = t.replace('+', ' ');

    for (int x = 0; x < t.length(); x++) {
      if (t.charAt(x) == '%') {
        String hextok = t.substring(x + 1, x + 3);
        x += 2;
        sb.append(parseHexPair(hextok.toCharArray()));
      } else {
        sb.append(t.charAt(x));
      }
    }
    return sb.toString();
  }

  /**
   * decodes a hex string to a string
   */
  public static final String hexToString(String hexString) {
    if (hexString == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer();
    for (int x = 0; x < hexString.length(); x += 2) {
      // Inverse of bytesToHex. It expects the digits 'a'..'p', not 0-9a-f, and an even length.
      sb.append((char) (((hexString.charAt(x) - 'a') << 4) | (hexString.charAt(x + 1) - 'a')));
    }
    return sb.toString();
  }

  /**
   * decodes a hexString to bytes
   */
  public static final byte[] hexToBytes(String str) {
    if (str == null) {
      return null;
    }
    byte[] b = new byte[str.length() / 2];
    int x = 0;
    for (int c = 0; c < str.length(); c += 2) {
      int m = str.charAt(c);
      int l = str.charAt(c + 1);
      // For example, "bp" gives (1 << 4) | 15 = 31.
      b[x++] = (byte) (((m - 'a') << 4) | (l - 'a'));
    }
    return b;
  }

  public static final String encodeWithLength(String content) {
    if (content == null) {
      return null;
    }

    /* length of the content, encoded in little endian */
    int length = content.length();
    byte[] lBuff = new byte[length];
    // The eight-char prefix is the char count of content. The data is its bytes in the platform
    // default charset.
    byte[] dataBytes = content.getBytes();

    /* prepend the length */
    return intToLittleEndianHex(length) + bytesToHex(dataBytes);
  }

  public static final String doubleToHex(double l) {
    return longToHex(Double.doubleToLongBits(l));
  }

  public static final String byteToHex(byte i) {
    synchronized (scratch1) {
      scratch1[0] = i;
      return bytesToHex(scratch1);
    }
  }

  public static final String intToHex(int i) {
    synchronized (scratch2) {
      // Keeps only the low 16 bits, low byte first: 0x1234 gives "debc".
      scratch2[1] = (byte) (i >> 8);
      scratch2[0] = (byte) i;
      return bytesToHex(scratch2);
    }
  }

  public static final String intToLittleEndianHex(int i) {
    synchronized (scratch4) {
      scratch4[3] = (byte) (i >> 24);
      scratch4[2] = (byte) (i >> 16);
      scratch4[1] = (byte) (i >> 8);
      scratch4[0] = (byte) i;
      return bytesToHex(scratch4);
    }
  }

  /**
   * The low four bytes come first, 16 characters in all.
   */
  public static final String longToHex(long i) {
    /* Little endian */
    return intToLittleEndianHex((int) i) + intToLittleEndianHex((int) (i >> 32));
  }

  /**
   * Each nibble maps to 'a' plus its value, so 0 is 'a' and 15 is 'p'; byte 0x1F gives "bp". This
   * is not standard hex.
   */
  public static final String bytesToHex(byte[] bytes) {
    if (bytes == null) {
      return null;
    }
    /* array for storing the hex chars */
    StringBuffer hex = new StringBuffer();
    int m;
    int l;
    for (int x = 0; x < bytes.length; x++) {
      /* byte as two int's */
      m = (bytes[x] & 0xf0) >> 4;
      l = bytes[x] & 0x0f;
      /* these are always chars between a and p so a simple convert will do */
      hex.append((char) (97 + m));
      hex.append((char) (97 + l));
    }
    return hex.toString();
  }

  public static final String floatToHex(float f) {
    /* Little Endian */
    return intToLittleEndianHex(Float.floatToIntBits(f));
  }

  public static final String urlEncode(String t) {

    if (t == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer();
    int length = t.length();

    // Kept as is: digits, '_', ',', '.', '-' and every char from 'A' up to 126, which includes
    // '[', '^', '{' and '~'. Everything else becomes '%' plus two lower-case hex digits of its low
    // byte.
    for (int x = 0; x < length; x++) {
      char c = t.charAt(x);
      /*
       * note that space is encoded as '+' (not %20) so that it can be parsed more easily.
       */
      if (c == ' ') {
        sb.append('+');
      } else if (c == '_' || c == ',' || c == '.' || c == '-' || (c >= 'A' && c < 127) || (c >= '0' && c <= '9')) {
        sb.append(c);
      } else {
        sb.append('%');
        sb.append(toHex((int) c));
      }
    }
    return sb.toString();

  }

}
