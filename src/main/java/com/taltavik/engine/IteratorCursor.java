/*
 * Wraps an Iterator as a cursor: advance() steps and reports success, and current() rereads the
 * last value, which is null before any step.
 */
package com.taltavik.engine;

import java.util.Iterator;

public class IteratorCursor<E> {
    private Iterator<E> source;

    public IteratorCursor(Iterator<E> e ) {
        source = e;
    };

    private E value;

    public boolean advance(){
        boolean b = source.hasNext();
        if(b) {
            value = source.next();
        }
        return b;
    }

    public E current() {
        return value;
    }
}
