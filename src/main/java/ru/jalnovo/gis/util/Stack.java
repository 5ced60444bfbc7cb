/*
 * Backed by an ArrayList whose end is the top, so push and pop both work at the tail.
 */
package ru.jalnovo.gis.util;

/**
 * Last-in first-out stack of objects.
 */
public class Stack {
    private java.util.ArrayList items = new java.util.ArrayList();

    public void push(Object o) {
        items.add(o);
    }

    /**
     * Removes and returns the top object; an empty stack throws IndexOutOfBoundsException.
     */
    public Object pop() {
        return items.remove(items.size() - 1);
    }

    public Object peek() {
        // Like pop, throws IndexOutOfBoundsException on an empty stack, but leaves the item in
        // place.
        return items.get(items.size() - 1);
    }

    public int size() {
        return items.size();
    }
}
