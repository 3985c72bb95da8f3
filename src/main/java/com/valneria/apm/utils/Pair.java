package com.valneria.apm.utils;

/**
 * Immutable holder of two objects with value equality: two pairs are equal when their components
 * match in order, and the hash is the XOR of the component hashes.
 */
public class Pair {
    private final Object first;
    private final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public Object getFirst() {
        return first;
    }

    public Object getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair))
            return false;
        Pair other = (Pair) o;
        return first.equals(other.getFirst()) && second.equals(other.getSecond());
    }

    @Override
    public int hashCode() {
        // XOR is symmetric, so (a, b) and (b, a) share a hash even though they are not equal.
        return first.hashCode() ^ second.hashCode();
    }
}
