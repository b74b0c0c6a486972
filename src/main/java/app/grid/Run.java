package app.grid;

import java.io.Serializable;

/*
 * Helper class.  A single run of duplicate values
 */
class Run implements Serializable {
    /**
	 * Serial Version UID.
	 */
	static final long serialVersionUID = -5618558274182437888L;
	
    /**
     * A run covers cells start through start+length-1, all of which hold value.
     */
    int start=0, length=0, value=0;
    public Run() {}
    public Run(int start, int length, int value)
    {
	this.start = start;
	this.length = length;
	this.value = value;
    }
    public String toString()
    {
	return "["+start+", "+length+", "+value+"]";
    }
}
