/*
 * Keeps a bounded set of the largest message ids seen so far, answers whether an id repeats, and
 * reports which id is highest; both public methods synchronize on the instance.
 */
package app.dedup;

import net.calnovan.NetUtils;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

import java.util.Optional;

public class RecentIdSet {

    /**
     * Descending order puts the largest id at first() and the smallest at last().
     */
    public final SortedSet<Long> ids = new TreeSet<>(Collections.<Long>reverseOrder());
    public final int capacity;

    public RecentIdSet(int maxCapacity) {
        NetUtils.checkState(maxCapacity > 0);
        this.capacity = maxCapacity;
    }

    public synchronized boolean checkAndAdd(long id) {
        if (ids.contains(id)) {
            return true;
        } else {
            ids.add(id);
            // Over capacity the smallest id is dropped: capacity 3 holding {9,7,5} plus 8 becomes
            // {9,8,7} and drops 5.
            if (ids.size() > capacity) {
                Long tailId = ids.last();
                ids.remove(tailId);
            }
            return false;
        }
    }

    public synchronized Optional<Long> largestId() {
        if (ids.isEmpty()) {
            return Optional.empty();
        } else {
            return Optional.of(ids.first());
        }
    }
}
