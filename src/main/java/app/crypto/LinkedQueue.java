package app.crypto;

/**
 * A linked queue with the two additional methods needed to remove a 
 * specific object and clear the queue. To allow immediate removal of a
 * specific entry without knowing its position. 
 */
public final class LinkedQueue {
  
  
  /** First element of the linked queue. */
  private ListNode head = null;
  /** Last element of the linked queue. */
  private ListNode tail;
  /** Number of elements in the queue. */
  public int count = 0;
  
  
  
  /**
	 * Add the object to the tail of the queue.
	 */
  public void add(Object o){
    ListNode node = new ListNode(o);
    // The first add sets both head and tail to the new node.
    if(tail != null) tail.next = node;
    if(head == null) head = node;
    tail = node;
    count++;
  }
  
  /**
	 * Returns the object that is the head of this queue,
	 * or null if queue is empty. Does not remove head.
	 */
  public Object peek(){
    if(head != null){
      return head.value;
    }else{
			return null;
    }
  }
  
  /**
	 * Remove head of the queue, returns the node that was the head
	 * of the queue, or null if empty queue.
	 */
  public Object remove(){
    ListNode node = head;
    if(head != null){
    	head = head.next;
	    count--;
    }
    // count is kept in step with every add and removal, unlike size(), which walks the nodes.
    return node;
  }
  
  public boolean contains(Object o){
  	ListNode node = head;
    
    while(node != null){
      // Stored values must not be null, because equals is called on each one.
      if(node.value.equals(o)){
      	return true;
      }
    	node = node.next;
    }
    return false;
  }
  
	/**
	 * Remove an element from the queue.
	 * Return the element removed (null if not found).
	 * This method should never be called when another thread may be in an
	 * execution of a add or remove action.
	 */
	public synchronized ListNode removeElement(Object o){
    
    ListNode node = head;
    // prev starts at head, so prev == node marks a match on the head node.
    ListNode prev = head; 
    
    while(node != null){
      if(node.value.equals(o)){
				if(prev != node){
					prev.next = node.next;
				}else{
					// head
					head = node.next;
				}
				// keep the tail pointing at the last node still in the queue
				if(node == tail){
					// If the removed node was the only one, the tail becomes null.
					tail = (prev != node) ? prev : null;
				}
				count--;
				return node;
      }
      prev = node;
      node = node.next;
    }
    return null;
	}
    
  
  
  public Object clear(){
    ListNode node = head;
    head = null;
    tail = null;
    count = 0;
    // The old chain is returned detached, so the caller can still walk it.
    return node;
  }
  
  /**
	 * Linearily goes through the complete linked queue and counts
	 * the number of nodes. Not very fast, complexity of m per call,
	 * where m is the length of the queue.
	 */ 
  public int size(){
  	// This is O(n). The count field gives the same number without walking.
  	int size = 0;
  	ListNode node = head;
    
    while(node != null){
    	node = node.next;
    	size++;
    }
    return size;
  }
  
  

}
