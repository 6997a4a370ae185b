/*
 * Describes a partition's offset range from its first and last offsets, and treats equal values as
 * an empty range.
 */
package com.lanvonia.model;

public class OffsetInfo {

    // Default used when offset lookup fails
    public static final int OFFSET_UNKNOWN = -1;
    
    private long first;
    private long last;
    private boolean empty;
    
    public OffsetInfo(long first, long last) {
        this.first = first;
        this.last = last;
        // Fixed at construction, so it does not track later changes.
        this.empty = (first == last);
    }

    public boolean isEmpty() {
        return empty;
    }

    public long getFirst() {
        return first;
    }

    public long getLast() {
        return last;
    }

    public long getSize() {
        if (empty) {
            return 0;
        }
        // For example, first 10 and last 25 give a size of 15.
        return getLast() - getFirst();
    }
}
