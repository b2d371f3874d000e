/*
 * Keeps log files in a linked list that is re-sorted by the natural File ordering, which compares
 * pathnames, after every insertion. The head is therefore the smallest path and the tail the
 * largest, whichever end an element was added at. Removal, peek and get methods hand off straight
 * to the list without sorting, because taking elements out leaves the remaining ones in order.
 */
package com.cynovio.android.logger.storage;

import androidx.annotation.NonNull;

import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

class LogFileDeque extends AbstractQueue<LogFile> implements Deque<LogFile> {

    private LinkedList<LogFile> files;

    LogFileDeque() {
        files = new LinkedList<>();
    }

    LogFileDeque(@NonNull Collection<? extends LogFile> collection) {
        files = new LinkedList<>(collection);
        // Sorting here gives a collection passed in any order the same ordering that the add
        // methods keep afterwards.
        sort();
    }

    private void sort() {
        Collections.sort(files);
    }

    @NonNull
    @Override
    public Iterator<LogFile> iterator() {
        return files.iterator();
    }

    @Override
    public int size() {
        return files.size();
    }

    @NonNull
    @Override
    public Iterator<LogFile> descendingIterator() {
        return files.descendingIterator();
    }

    @Override
    public void addFirst(LogFile element) {
        files.addFirst(element);
        // Because the sort follows the insert, the element does not necessarily stay first; it
        // moves to the position its pathname gives it.
        sort();
    }

    @Override
    public void addLast(LogFile element) {
        files.addLast(element);
        sort();
    }

    @Override
    public boolean offerFirst(LogFile element) {
        addFirst(element);
        return true;
    }

    @Override
    public boolean offerLast(LogFile element) {
        addLast(element);
        return true;
    }

    @Override
    public LogFile removeFirst() {
        return files.removeFirst();
    }

    @Override
    public LogFile removeLast() {
        return files.removeLast();
    }

    @Override
    public LogFile pollFirst() {
        return files.pollFirst();
    }

    @Override
    public LogFile pollLast() {
        return files.pollLast();
    }

    @Override
    public LogFile getFirst() {
        return files.getFirst();
    }

    @Override
    public LogFile getLast() {
        return files.getLast();
    }

    @Override
    public LogFile peekFirst() {
        return files.peekFirst();
    }

    @Override
    public LogFile peekLast() {
        return files.peekLast();
    }

    @Override
    public boolean removeFirstOccurrence(Object o) {
        return files.removeFirstOccurrence(o);
    }

    @Override
    public boolean removeLastOccurrence(Object o) {
        return files.removeLastOccurrence(o);
    }

    @Override
    public boolean offer(LogFile element) {
        // AbstractQueue.add calls this method and addAll calls add, so those inherited methods
        // also re-sort the list.
        if (files.offer(element)) {
            sort();
            return true;
        }

        return false;
    }

    @Override
    public LogFile poll() {
        return files.poll();
    }

    @Override
    public LogFile peek() {
        return files.peek();
    }

    @Override
    public void push(LogFile element) {
        // Push and pop go through the sorting add and the head removal, so pop returns the
        // smallest path rather than necessarily the element pushed last.
        addFirst(element);
    }

    @Override
    public LogFile pop() {
        return removeFirst();
    }
}
