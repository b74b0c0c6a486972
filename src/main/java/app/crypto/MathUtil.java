package app.crypto;

import java.awt.Point;

/**
 * A collection of some useful math methods. Generally shortcuts to
 * functions in Math or calculations with casting included,
 * that most of the time need the same constants...
 */
public abstract class MathUtil {
	
	public final static double LN2 = Math.log(2);
	public final static double LN10 = Math.log(10);
	/** Natural logarithm of 10, truncated to an integer. */
	public final static int INT_LOG10 = (int)Math.log(10);
  
  /**
   * Base 10 logarithm, return type is integer.
   */
  public static int log10Int(double d){
		// The cast truncates toward zero, so results between -1 and 0 become 0. Example: d = 0.5
		// gives 0.
		return (int)Math.log10(d);
  }
  
  /**
   * Base 2 logarithm, return type is integer.
   */
  public static int log2Int(double d){
		return (int)(Math.log(d) / LN2);
  }
  
  /**
   * Return type is integer, floor value.
   */ 
  public static int floorLog10(double d){
  	return (int)Math.floor(Math.log10(d));
  }
  
  /**
   * Write int to byte array assuming little endian (least significant
   * byte first). Saves the time to create a new stream for this.
   */
  public static void writeIntLittleEndian(int value, byte[] target) {
		// target needs at least 4 elements. Example: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
		target[0] = (byte)(value & 0xFF);
		target[1] = (byte)(( value & 0xFF00 ) >> 8);
		target[2] = (byte)(( value & 0xFF0000 ) >> 16);
		// The mask gives a negative int when bit 31 is set, and >> keeps the sign. The byte cast
		// keeps only the low 8 bits, so the stored byte is still correct.
		target[3] = (byte)(( value & 0xFF000000 ) >> 24);
  }
  
  /**
   * Convert to int assuming big endian (most significant byte first).
   */
  public static int readIntBigEndian(byte[] bytes, int pos) {
		// Reads bytes pos to pos+3, so pos+3 must be inside the array. Example: {0, 0, 1, 2} gives
		// 258.
		int tmp = ((bytes[pos] & 0xFF)<<24) + ((bytes[pos+1] & 0xFF)<<16) + ((bytes[pos+2] & 0xFF)<<8) + (bytes[pos+3] & 0xFF);
		return tmp;
  }
  
  /**
   * Return the value as a hexadecimal number.
   * The output is padded to the length 8 with 0's.
   */
  public static String toHex(int x){
  	return toHexPadded(x, 8);
  }
  
  /**
   * Return the value as a hexadecimal number.
   * The output is padded to given length with 0's, or cut to the
   * given number of trailing digits if longer.
   */
  public static String toHexPadded(int x, int length){
    // Negative values give 8 digits in two's complement. Letters are lowercase.
    String hex = Integer.toHexString(x);
		int len = hex.length();
		if(len < length){
			StringBuffer zeros = new StringBuffer();
			for(int i = len; i < length; i++){
			  zeros.append("0");
			}
			hex = zeros + hex;
		}else{
			// Example: toHexPadded(255, 4) gives "00ff", and toHexPadded(0x12345, 3) gives "345".
			// length must not be negative.
			hex = hex.substring(len - length);
		}
		return hex;
  }
 
  /**
   * Return the unsigned version of an 8-bit signed integer (byte). 
   * E.g. used for converting signed bytes to int values when changing
   * endianness.
   */
  public static short toUnsignedByte(byte x){
  
  	// Example: -1 gives 255. A short holds the range 0..255.
  	return ((x < 0) ? (short)(x+256) : (short)x);
  }

  /**
   * Return the unsigned version of a 16-bit signed integer. 
   * E.g. used for converting signed shorts to int values when changing
   * endianness.
   */
  public static int toUnsignedShort(int x){
  
  	// Example: -1 gives 65535. Input is expected in -32768..32767.
  	return ((x < 0) ? x += 65536 : x);
  }
  
  /**
   * Return the unsigned version of a 16-bit signed integer. 
   * Make sure the value is in range!
   */
  public static int toUnsignedShortChecked(int x){
  	return ((x < 0) ? x += 65536 : x);
  }
  
 	
 	/**
 	 * Compares the double with zero, where zero is considered to be within
 	 * a small interval ("tolerance"):
 	 * @return 0 if the given double is NaN or (within the tolerance range of)
 	 * zero, 1 if the given double is greater than the tolerance range, 2
 	 * if it is less than the tolerance range.
 	 * Note that the return values (0, 1 and 2) are not identical to those returned
 	 * by compareTo or Double.compare. The reason is that index 0 should always 
 	 * correspond to the origin.
 	 */
 	public static int compareWithDefaultTolerance(double d){
 		return compareWithTolerance(d, 0.0001);
 	}
 	
 	/**
 	 * A zero-0safe double comparison. Values within a small tolerance interval
 	 * are all deemed as equal.
 	 * @return 0 if the given double is NaN or (within the tolerance range of)
 	 * zero, 1 if the given double is greater than the tolerance range, 2
 	 * if it is less than the tolerance range.
 	 * Note that the return values (0, 1 and 2) are not identical to those returned
 	 * by compareTo or Double.compare. The reason is that index 0 should always 
 	 * correspond to the origin.
 	 */
 	public static int compareWithTolerance(double d, double tolerance){
 		// NaN counts as zero.
 		if(Double.isNaN(d) || (d < tolerance && d > -tolerance)){
 			return 0;
 		}else if(d > tolerance){
			return 1;
 		}else{
			return 2;
 		}
 	}
 	
 	/**
 	 * Returns a Point instance containg two subsequent
 	 * Fibonacci numbers x and y, starting with 1 and 2, where
 	 * y is the first one greater than the input.
 	 * If input < 2 the point (1, 2) is returned.
 	 */
 	public static Point fibonacciPointFor(int i){
 		
 		int prevFibo = 1;
 		int nextFibo = 2;
 		// Example: i = 5 steps (1,2), (2,3), (3,5), (5,8) and returns (5, 8).
 		while(nextFibo <= i){
 			int tmp = nextFibo;
 			nextFibo = prevFibo + nextFibo;
 			prevFibo = tmp;
 		}
 		return new Point(prevFibo, nextFibo);
 	}
}
