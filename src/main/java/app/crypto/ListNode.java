package app.crypto;

/**
 * A node in a linked list.
 */
class ListNode
{
   /** Value this node contains. */
   Object value;

   /** Next node in the list. */
   ListNode next;

   /** Constructor */
   ListNode( Object value )
   {
      this.value = value;
      // A new node is unlinked; the caller sets next.
      this.next = null;
   }
}
