/*
 * Records mount indices with time stamps for a chain of hits, and scores them by doubling the sum
 * for each extra entry.
 */
package com.garlerex.medieval.arena;

public class Tally {
    public int size;
    public int values[] = new int[2], stamps[] = new int[2];

    public void reset() {
        size = 0;
    }

    /**
     * Only two slots exist, so a third add without reset throws ArrayIndexOutOfBoundsException.
     */
    public void add(Mount mount, int m) {
        values[size] = mount.getIndex();
        stamps[size] = m;
        ++size;
    }

    public boolean isWithinWindow(int m) {
        // Empty always counts as within the window. Otherwise m must be no more than 66 past the
        // last stamp.
        return size == 0 || m - stamps[size - 1] <= 66;
    }

    public final int weightedSum() {
        int sum = 0;

        for (int i = 0; i < size; ++i) {
            sum += values[i];
        }

        // Example: values 3 and 5 give (3 + 5) · 2 = 16. Empty returns 0.
        return sum * (1 << (size - 1));
    }
}
