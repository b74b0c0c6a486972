package app.crypto;

import app.log.Log;

/**
 * A class for resizing arrays, inserting elements, swapping elements etc.
 * The methods often return null if an error occurs, original array unchanged.
 */

public class ArrayUtil {
	private static Log LOG = Log.getLog("isg.util");


  /**
   * Only static methods; the class is never instantiated.
   */
  private ArrayUtil(){
  }
  
  
  /**
	 * Seek for the element given as a second argument in the array given as
	 * first argument. If found, return the index.
	 * Note: Elements in array should be unique. 
	 */
  public static int indexOfShort(short[] array, short elem){
    if(array != null){
      for(int i = 0; i < array.length; i++){
  			if(array[i] == elem){
  				return i;
  			}
      }
      return -1;
    }else{
      return -1;
    }
  }
  
  
  /**
	 * Seek for the element given as a second argument in the array given as
	 * first argument. If found, return the index.
	 * Note: Elements in array should be unique. 
	 */
  public static int indexOfInt(int[] array, int elem){
	
		if(array != null){
			for(int i = 0; i < array.length; i++){
				if(array[i] == elem){
					return i;
				}
			}
			return -1;
		}else{
			return -1;
		}
  }
  
  
	/**
	 * Delete an element from the given array and assign the given array the
	 * result. If error,	return null. Length of array is reduced accordingly.
	 */
	public static int[] deleteElement(int[] array, int delIndex){
		return deleteElements(array, delIndex, 1);
	}

	
  
  /**
	 * Delete element(s) in the array beginning at the given delIndex and
	 * including the followinghDelLen -1 elements.
	 * If not possible to delete elements then return the original array.
	 * The length of the array will automatically be reduced.
	 */
	public static int[] deleteElements(int[] array, int delIndex, int delLen){
		
		try{
			int[] newArray;
			// If the array is null or shorter than delLen, the same instance is returned
			// unchanged.
			if(array == null || array.length < delLen){
				return array;
			}else{
					int newLen = array.length - delLen;
					newArray = new int[newLen];
					// If delIndex is out of range, the last delLen elements are cut instead.
					// Example: [1,2,3,4] with delIndex 1 and delLen 2 gives [1,4]; with delIndex 5
					// it gives [1,2].
					if(delIndex < newLen && delIndex >= 0){
						System.arraycopy(array, 0, newArray, 0, delIndex);
						System.arraycopy(array, delIndex+delLen, newArray, delIndex, newLen-delIndex);
					}else{
						System.arraycopy(array, 0, newArray, 0, newLen);
					}
			}
		return newArray;
		}catch(Exception e){
			LOG.error("Array.deleteElems", e);
			return null;
		}
	}
    
  
  /**
	 * Insert the size given as a third argument to the array given as
	 * the first, at the index given as the second argument. Return the array.
	 * If index <= 0 insert at the beginning, if index >= array length
	 * append at the end.
	 */
	public static int[] insertInt(int[] array, int index, int size){
    try{
			int[] newArray;
			if( array == null ){
				newArray = new int[1];
        newArray[0] = size;
			}else{
				int oldLen = array.length;
				newArray = new int[oldLen + 1];
				
				// Example: insertInt([5,6], 1, 9) gives [5,9,6]. A null array gives [size].
				if(index >= oldLen){
					System.arraycopy(array, 0, newArray, 0, oldLen);
					newArray[oldLen] = size;
				}else if(index <= 0){
					System.arraycopy(array, 0, newArray, 1, oldLen);
					newArray[0] = size;
				}else{
					// insert in the middle - insert LENGTH = 1
					System.arraycopy(array, 0, newArray, 0, index);
					newArray[index] = size;
					System.arraycopy(array, index, newArray, index+1, oldLen-index);
				}
			}
			return newArray;
    }catch(Exception e){
			LOG.error("Array.addElem", e);
			return null;
    }
	}
  
	
  /**
	 * Resize an array of doubles a, such that the resulting array has 
	 * the length <code>newLen</code>.
	 *	Initialize with replaceWith if necessary when size of array increased.
	 */
	public static double[] resizeDoubles(double[] a, int newLen, double replaceWith){
		
		try{
			int nof = 0;
			// A negative newLen throws on creation, and the catch turns that into null.
			double[] newArray = new double[newLen];
			if(a == null){
				// set all values to replaceWith if no array given
				for(int i=0; i<newLen; i++){
					newArray[i] = replaceWith;
				}
			}else{
				nof = a.length;
				// When growing, the extra slots get replaceWith. When shrinking, trailing values
				// are cut.
				if(newLen >= nof){
					System.arraycopy(a, 0, newArray, 0, nof);
					// set values from nof to newLen to replaceWith
					for(int i=nof; i<newLen; i++){
						newArray[i] = replaceWith;
					}
				}else{
					System.arraycopy(a, 0, newArray, 0, newLen);
				}
			}
			return newArray;
		}catch(Exception e){
			LOG.error("Array.resizeArray", e);
			return null;
		}
	}
	
	
  
  /**
	Delete element(s) in the array beginning at the given index position with a length.
	If not possible (elements found) return the original array.
	Reduce the length with len
	*/
	public static Object[] deleteObjects(Object[] array, int index, int len){
		
		try{
			Object[] newArray;
			if(array == null || array.length < len){
				return array;
			}else{
				int newLen = array.length - len;
				
				// The new array's component type is the runtime class of array[0]. If that element
				// is missing or later elements don't fit the type, the exception is caught and
				// null is returned.
				newArray = (Object[])java.lang.reflect.Array.newInstance( array[0].getClass(), newLen);
				
				if(index < newLen && index >= 0){
					System.arraycopy(array, 0, newArray, 0, index);
					System.arraycopy(array, index+len, newArray, index, newLen-index);
				}else{
					System.arraycopy(array, 0, newArray, 0, newLen);
				}
			}
			return newArray;
		}catch(Exception e){
		LOG.error("Array.deleteElems", e);
			return null;
		}
	}
	
	
	
  public static Object[] resizeArray(Object[] a, int newLen){
    
    // a must be non-empty with a non-null first element. An empty array throws here, uncaught.
    if(a[0] != null){
      return resizeArrayOfClass(a, newLen, a[0].getClass());
    }else{
      throw new IllegalArgumentException("Array.resize: failed to determine class, reason: first element is null.");
    }
  }



	/**
	Resize the dimension of an array to the new size. Return the resized
	array. If resizing not success return null. 
	A quick method.
	*/
	public static Object[] resizeArrayOfClass(Object[] a, int newLen, Class arrayClass){
		
		try{
			int nof = 0;
			Object[] newArray = null;
			// A null a returns null without logging.
			if(a != null){
				newArray = (Object[])java.lang.reflect.Array.newInstance(arrayClass, newLen);
				nof = a.length;
			
				// Growing leaves the new trailing slots null. Shrinking keeps the first newLen
				// elements.
				if(newLen < nof) nof = newLen;
				
					System.arraycopy(a, 0, newArray, 0, nof);
			}return newArray;
		}catch(Exception e){
			LOG.error("Array.resizeArray", e);
			return null;
		}
	}
	
  /**
	Insert room for len object(s) at a certain index position to an array.
	Note that if index = 0 insert in beginning. If index >= array.length, add elements
	at end.
  */
  public static Object[] insertElements(Object[] array, int index, int len, Class type){
    
    try{
      Object[] newArray = null;
      
      if(array != null){
        
        // The len new slots at index are null. Example: [a,b,c] with index 1 and len 2 gives
        // [a,null,null,b,c]. A null array returns null.
        if( index < array.length){
          
          newArray = (Object[])java.lang.reflect.Array.newInstance( type, array.length + len);
          System.arraycopy(array, 0, newArray, 0, index);
          System.arraycopy(array, index, newArray, index+len, array.length - index);
          
        }else{
          // If index is at or past the end, the len null slots are appended.
          newArray = (Object[])java.lang.reflect.Array.newInstance( type, array.length + len);
          System.arraycopy(array, 0, newArray, 0, array.length);
        }
      }
      
      return newArray;
    }catch(Exception e){
      LOG.error("Array.insert", e);
      return null;
    }
  }
  
  /**
	Swap place for two objects in an array.
  */
  public static void swap(Object[] array, int i1, int i2){
    // An out-of-range index throws before any write, so the array stays unchanged and the error is
    // only logged.
    try{
      if(array != null){
        Object tmpNode;
        tmpNode = array[i1];
        array[i1] = array[i2];
        array[i2] = tmpNode;
      }
    }catch(Exception e){
      LOG.error("Array.swap", e);
    }
  }
  
	/**
	 * Seek for the element given as a second argument in the array given as
	 * first argument. If found, return the index. This method seeks for
	 * identity using == as the comparison (not the equals method).
	 * Note: Elements in array should be unique. 
	 */
  public static int indexOfIdentity(Object[] array, Object elem){
    
    if(array != null){
      for(int i = 0; i < array.length; i++){
				if(array[i] == elem){
					return i;
				}
      }
      return -1;
    }else{
      return -1;
    }
  }
	
  public static int indexOfEquals(Object[] array, Object elem){
    
    // A null elem always returns -1, even if the array holds null.
    if(array != null && elem != null){
      for(int i = 0; i < array.length; i++){
				if(elem.equals(array[i])){
					return i;
				}
      }
      return -1;
    }else{
      return -1;
    }
  }
  
  /**
   * Returns the formatted contents of this array.
   * 
   * @return The elements from the array, seperated by ", ".
   */
  public static String arrayToString(int[] array){
    
    StringBuffer result = new StringBuffer();
    // A null array gives "", not "[]". ", " goes only between elements.
    if(array != null){
      result.append("[");
      for(int i = 0; i < array.length; i++){
        
        result.append(array[i]);
        if((array.length - 1) > i){
          result.append(", ");
        }
      }
      result.append("]");
    }
    return result.toString();
  }


  /**
   * Returns the formatted contents of this array. The resulting output will, depending on the value of the
   * second argument, contain all array elements or only all non-null elements from the array.
   * 
   * @param includeNullElements if false, only non-null elements are returned, if true, all elements are returned.
   * @return The elements from the array, seperated by ", ".
   */
    public static String arrayToStringWithNulls(Object[] array, boolean includeNullElements){
      
      StringBuffer result = new StringBuffer();
      // A null array gives "".
      if(array != null){
        result.append("[");
        
        for(int i=0; i<array.length; i++){
          
          if(array[i] == null){
            
            if(includeNullElements){
              
              result.append("null");
              if((array.length - 1) > i){
                result.append(", ");
              }
            }
          }else{
            
            result.append(array[i].toString());
            if((array.length - 1) > i){
              result.append(", ");
            }
          }
        }
        result.append("]");
      }
      return result.toString();
   }


}
