/*
 * Thin generic wrapper forwarding to a private ArrayList. remove deletes the first element equal
 * to its argument, and get throws for an index outside 0 to size - 1.
 */
package com.taltavik.engine;

import java.util.ArrayList;

public class ObjectList<T> {
    private ArrayList<T> items = new ArrayList<T>();

    public void add(T item) {
        items.add(item);
    }

    public T get(int i) {
        return items.get(i);
    }

    public void remove(T item) {
        items.remove(item);
    }

    public void clear() {
        items.clear();
    }

    public int size() {
        return items.size();
    }

    @Override
    public String toString() {
        return items.toString();
    }

    /**
     * Wraps the list's live iterator rather than a copy.
     */
    public IteratorCursor<T> iterator() {
        return new IteratorCursor<T>(items.iterator());
    }

    public <T> T[] toArray() {
        Object[] objects = items.toArray();
        T[] tArray = (T[]) new String[objects.length];
        System.arraycopy(objects, 0, tArray, 0, objects.length);
        return tArray;
    }

}
