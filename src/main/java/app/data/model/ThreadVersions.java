/*
 * Maps each Thread to its cached version byte, 0 meaning unset; getVersion throws
 * NullPointerException for a thread never set or reset.
 */
package app.data.model;

import java.util.Hashtable;

public final class ThreadVersions {
    private Hashtable threadVersions = new Hashtable();
    public byte getVersion(Thread thread) {
        return ((Integer)threadVersions.get(thread)).byteValue();
    }
    public void setVersion(Thread thread, byte version) {
        threadVersions.put(thread, new Integer(version));
    }
    public void resetVersion(Thread thread) {
        setVersion(thread, (byte)0);
    }
}
