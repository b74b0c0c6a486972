/*
 * Told the index and total of each array item read.
 */
package app.data.model;

public interface ProgressListener {
    public void loadedFromNetwork(int currentItem, int totalItems);
}
