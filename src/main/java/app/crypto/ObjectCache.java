package app.crypto;

import app.log.Log;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A size-limited cache of objects. When the cache is full, the entry
 * with the oldest access time is removed.
 */
public final class ObjectCache {
	
	static Log L = Log.getLog("isg.util.Cache");
	
	/**
	 * Used by the no-argument constructor.
	 */
	static int DEFAULT_MAX_SIZE = 15;
	
	
	private int maxSize;
	private Hashtable map;
	private int removedCount = 0;
	private int externalRemovedCount = 0;
	private int hitCount = 0;
	private int missCount = 0;
	
	
	/**
	 * Create a cache for objects with a default maximum size.
	 */
	public ObjectCache(){
		this(DEFAULT_MAX_SIZE);
	}
	
	/**
	 * Create a cache for objects with maximum number of objects.
	 */
	public ObjectCache(int maxSize){
		init(maxSize);
	}
	
	public final void init(int maxSize){
		this.maxSize = maxSize;
		// Hashtable rejects null keys, so getData, getTimestamp and removeData throw
		// NullPointerException for a null key. maxSize must not be negative.
		map = new Hashtable(this.maxSize);
	}
	
	/**
	 * Return a requested cached object, or null.
	 * The access time of the entry is always updated, to get prioritized in
	 * case of cache lack.
	 */
	public Object getData(Object key){
		
		Object cObj = map.get(key);
		
		if(cObj != null){
			if(L.isLoggable(5)) L.debug("ObjectCache.getData: data found.");
			Timestamped tObj = (Timestamped)cObj;
			// refresh the timestamp
			tObj.updateTimestamp();
			hitCount++;
			return tObj.value;
		}else{
			missCount++;
			if(L.isLoggable(5)) L.debug("ObjectCache.getData: data not found.");
			return null;
		}
	}
	
	
	/**
	 * Insert data to cache and set an access time for the creation date
	 * and associate given key.
	 * If the key already exists only the access time of the existing
	 * entry is updated.
	 */
	public void addData(Object value, Object key){
		
		if(key != null && value != null){
			
			Object cObj = map.get(key);
			
			// For an existing key the new value is ignored, and the cached value is kept.
			if(cObj != null){
				if(L.isLoggable(5)) L.debug("ObjectCache.addData: reusing old object.");
				((Timestamped)cObj).updateTimestamp();
			}else{
				if(L.isLoggable(5)) L.debug("ObjectCache.addData: got a new object.");
				// Evicting before the put keeps the size from growing past maxSize.
				makeRoomIfFull();
				Timestamped newCObj = new Timestamped(value);
				map.put(key, newCObj);
			}
		}else{
			L.error("ObjectCache.addData: Could not add null data/key.");
		}
	}
	
	/** Remove the entry associated with this String key, if found (fails silently). */
	public void removeData(String key){

		if(L.isLoggable(5)) L.debug("ObjectCache.removeData called.");
		map.remove(key);
		// Counted even when the key was not present.
		externalRemovedCount++;
	}
	
	/**
	 * Get timestamp for key, -1 if not found in cache.
	 */
	public long getTimestamp(String key){
		
		Object cObj = map.get(key);
		
		if(cObj != null){
			return ((Timestamped)cObj).timestamp;
		}else{
			return -1;
		}
	}
	
	
	/** Clears all cached objects. */
	public void clear(){
		
		if(L.isLoggable(5)) L.debug("ObjectCache.clearCache called.");
		map.clear();
		// The statistics are reset along with the entries.
		removedCount = 0;
		externalRemovedCount = 0;
		hitCount = 0;
		missCount = 0;
	}
  
  /**
	 * Get rid of possible objects in case of cache lack.
	 */
	public void makeRoomIfFull(){
		
		if(map.size() >= maxSize){
			removeOldest();
		}
	}
	
	
	
	
	
	public String toString(){
		
		StringBuffer outSB = new StringBuffer( "Cache, max size="+maxSize+", used="+map.size()+"\n" );
		
		outSB.append("   hits="+hitCount+", misses="+missCount+", removed="+removedCount+", extern removed="+externalRemovedCount+"\n");
		
		return outSB.toString();
	}
	
	
	
	/**
	 * Removes the entry with the oldest timestamp.
	 * Not the fastest possible algo. but good enough...
	 */ 
	private void removeOldest(){
		
		long oldest = Long.MAX_VALUE;
		Object oldestKey = null;
		Timestamped data;
		
		// Relies on keys() and elements() walking the table in the same order while the map is
		// unchanged.
		Enumeration dataEnum = map.elements();
		Enumeration keyEnum = map.keys();
		
		while(dataEnum.hasMoreElements()){
			data = (Timestamped)dataEnum.nextElement();
			Object key = keyEnum.nextElement();
			
			if(data != null){
		  	// Strict < keeps the first entry found when timestamps tie.
		  	if(data.timestamp < oldest){
					oldest = data.timestamp;
					oldestKey = key;
				}
			}else{
				L.error("ObjectCache.removeOldestElements: CObject is null.");
			}
		}
		
		if(oldestKey != null){
			if(L.isLoggable(5)) L.debug("ObjectCache.removeOldestElements, not used since "+(System.currentTimeMillis() - oldest)+"ms.");
			map.remove(oldestKey);
			removedCount++;
		}
	}

}
