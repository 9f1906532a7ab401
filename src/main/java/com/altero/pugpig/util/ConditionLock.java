package com.altero.pugpig.util;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock with one condition to wait on.
 */
public class ConditionLock {
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();

    public void lock() { lock.lock(); }

    public void unlock() { lock.unlock(); }

    /**
     * Waits for signalAll with the lock held; an interrupt just ends the wait.
     */
    public void await() {
        try {
            condition.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void signalAll() { condition.signalAll(); }
}
