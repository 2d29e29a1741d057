/*
 * Holds elements in a singly linked chain whose head is both the insertion point and the removal
 * point, so take and poll return the newest element first. A single ReentrantLock guards head and
 * count. The notEmpty condition lets take and timed poll sleep until offer pushes a node. There is
 * no capacity limit, and offer only fails on null. The iterator walks the nodes through getHead
 * and getNext, taking the lock for each step rather than across the whole walk.
 */
package com.b.imagecache;

import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Unbounded blocking queue; elements are added to and taken from the head, so retrieval is
 * last-in-first-out.
 */
public final class LinkedQueue<E> extends AbstractQueue<E>
        implements BlockingQueue<E> {

    /**
     * next points toward older elements, and null ends the chain.
     */
    static final class Node<E> {
        E item;
        Node<E> next;

        Node(E item, Node<E> next) {
            this.item = item;
            this.next = next;
        }
    }

    private Node<E> head;
    /**
     * Kept equal to the number of reachable nodes; peek, poll and take test it rather than head.
     */
    private int count;
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();

    /**
     * The caller must hold lock and have seen count above zero, since head is dereferenced without
     * a check.
     */
    private E dequeue() {
        Node<E> h = head;
        E x = h.item;
        head = h.next;
        --count;
        return x;
    }

    /**
     * Used by the iterator, so each step reads a link under the lock.
     */
    final Node<E> getHead() {
        lock.lock();
        try {
            return head;
        } finally {
            lock.unlock();
        }
    }

    final Node<E> getNext(Node<E> n) {
        lock.lock();
        try {
            return n.next;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Matches by node identity, not equality, and relinks either the predecessor or head. Returns
     * false if the node is no longer in the chain.
     */
    final boolean unlink(Node<E> n) {
        lock.lock();
        try {
            Node<E> trail = null;
            for (Node<E> p = head; p != null; ) {
                Node<E> next = p.next;
                if (p == n) {
                    if (trail == null)
                        head = next;
                    else
                        trail.next = next;
                    --count;
                    return true;
                }
                trail = p;
                p = next;
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    public final void clear() {
        lock.lock();
        try {
            head = null;
            count = 0;
        } finally {
            lock.unlock();
        }
    }

    public final boolean contains(Object x) {
        lock.lock();
        try {
            for (Node<E> p = head; p != null; p = p.next)
                if (x.equals(p.item))
                    return true;
            return false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The whole chain is detached under the lock and copied afterwards, so other threads see an
     * empty queue at once. Elements reach c newest first.
     */
    public final int drainTo(Collection<? super E> c) {
        if (c == null)
            throw new NullPointerException();
        if (c == this)
            throw new IllegalArgumentException();
        Node<E> p;
        lock.lock();
        try {
            p = head;
            head = null;
            count = 0;
        } finally {
            lock.unlock();
        }
        int n = 0;
        for (; p != null; n++) {
            c.add(p.item);
            p = p.next;
        }
        return n;
    }

    public final int drainTo(Collection<? super E> c, int maxElements) {
        if (c == null)
            throw new NullPointerException();
        if (c == this)
            throw new IllegalArgumentException();
        int n;
        // Each poll takes the lock separately, so offers can interleave; a maxElements of zero or
        // less moves nothing.
        for (n = 0; n < maxElements; n++) {
            E x = poll();
            if (x == null)
                break;
            c.add(x);
        }
        return n;
    }

    @Override
    public final Iterator<E> iterator() {
        return new LinkedIterator();
    }

    /**
     * Reads one node ahead: hasNext moves pending into current and fetches the next link under the
     * lock, so concurrent changes are seen only as the walk reaches them.
     */
    final class LinkedIterator implements Iterator<E> {
        private LinkedQueue queue;
        private Node<E> pending;
        private Node<E> current;
        private Node<E> lastReturned;

        public LinkedIterator() {
            queue = LinkedQueue.this;
            pending = queue.getHead();
        }

        public final boolean hasNext() {
            if (current == null)
                if ((current = pending) != null)
                    pending = queue.getNext(pending);
            return current != null;
        }

        public final E next() {
            if (current == null && !hasNext())
                throw new NoSuchElementException();

            // current is cleared so that the following hasNext fetches the next pending node.
            lastReturned = current;
            current = null;
            return lastReturned.item;
        }

        public final void remove() {
            if (lastReturned == null)
                throw new IllegalStateException();
            // Removal goes by node identity, so an equal element elsewhere in the queue stays.
            queue.unlink(lastReturned);
        }

    }

    public final boolean offer(E x) {
        if (x == null)
            throw new NullPointerException();
        lock.lock();
        try {
            // The new node becomes head, so the latest element is the next one taken.
            head = new Node<E>(x, head);
            ++count;
            notEmpty.signal();
            return true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The timeout is ignored because offer on this unbounded queue never waits.
     */
    public final boolean offer(E e, long timeout, TimeUnit unit) {
        return offer(e);
    }

    public final E peek() {
        lock.lock();
        try {
            if (count == 0)
                return null;
            return head.item;
        } finally {
            lock.unlock();
        }
    }

    public final E poll() {
        lock.lock();
        try {
            if (count == 0)
                return null;
            return dequeue();
        } finally {
            lock.unlock();
        }
    }

    public final E poll(long timeout, TimeUnit unit) throws InterruptedException {
        long nanos = unit.toNanos(timeout);
        lock.lock();
        try {
            for (; ; ) {
                if (count != 0)
                    return dequeue();
                if (nanos <= 0)
                    return null;
                // awaitNanos returns the time left, so a wakeup with no element loops back with a
                // shorter wait until nanos runs out.
                nanos = notEmpty.awaitNanos(nanos);
            }
        } finally {
            lock.unlock();
        }
    }

    public final void put(E o) {
        offer(o);
    }

    public final int remainingCapacity() {
        return Integer.MAX_VALUE;
    }

    public final boolean remove(Object x) {
        lock.lock();
        try {
            Node<E> trail = null;
            for (Node<E> p = head; p != null; ) {
                Node<E> next = p.next;
                // Removes the first equal element found from head, which is the most recently
                // added match.
                if (x.equals(p.item)) {
                    if (trail == null)
                        head = next;
                    else
                        trail.next = next;
                    --count;
                    return true;
                }
                trail = p;
                p = next;
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    public final int size() {
        lock.lock();
        try {
            return count;
        } finally {
            lock.unlock();
        }
    }

    public final E take() throws InterruptedException {
        lock.lock();
        try {
            // The loop rechecks count after each wakeup, because another taker may have emptied
            // the queue first.
            while (count == 0)
                notEmpty.await();
            return dequeue();
        } finally {
            lock.unlock();
        }
    }

}
