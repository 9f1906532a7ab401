package com.altero.pugpig.util;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Regulates the execution of operations.
 */
public class OperationQueue implements Observable {

    private ObservationManager observationManager;
    /**
     * The head of the list is the running operation. It stays in the list until it finishes, so
     * operationCount includes it.
     */
    private ArrayList<Runnable> operations;

    public OperationQueue() {

        observationManager = new ObservationManager(this);
        operations = new ArrayList();
    }

    /**
     * Removes a finished operation from the queue and starts the next one.
     *
     * @param finishedOperation The operation that has finished.
     */
    private void finishedOperation(Runnable finishedOperation) {

        // Removes the first entry identical to the finished one. The head is the running
        // operation, so a Runnable queued twice loses its first copy.
        boolean startNext = false;
        for (int i = 0; i < operations.size(); i++) {
            if (operations.get(i) == finishedOperation) {
                willChangeValueForKey("operationCount");
                startNext = operations.size() > 1;
                operations.remove(i);
                didChangeValueForKey("operationCount");
                break;
            }
        }

        // Starts the new head, so at most one operation runs at a time.
        if (startNext) {
            new Task(this, operations.get(0));
        }
    }

    // *****************************************
    // Observable Interface
    // *****************************************

    @Override
    public void addObserver(Object observer, String keyPath, int options, Object context) {

        observationManager.addObserver(observer, keyPath, options, context);
    }

    @Override
    public void didChangeValueForKey(String key) {

        observationManager.didChangeValueForKey(key);
    }

    @Override
    public void removeObserver(Object observer, String keyPath) {

        observationManager.removeObserver(observer, keyPath);
    }

    @Override
    public void willChangeValueForKey(String key) {

        observationManager.willChangeValueForKey(key);
    }

    // *****************************************
    // Public API
    // *****************************************

    /**
     * Adds an operation to the queue. Operations run one at a time in the order they were added.
     *
     * @param operation The operation.
     */
    public void addOperation(Runnable operation) {

        willChangeValueForKey("operationCount");
        boolean start = operations.isEmpty();
        operations.add(operation);
        didChangeValueForKey("operationCount");

        // Only the add that makes the queue non-empty starts a task. Later operations wait for
        // finishedOperation.
        if (start) {
            new Task(this, operations.get(0));
        }
    }

    /**
     * The number of operations enqueued on the receiver.
     */
    public int operationCount() {

        return operations.size();
    }

    /**
     * Has no effect; operations always run one at a time.
     *
     * @param cnt The maximum number of operations.
     */
    public void setMaxConcurrentOperationCount(int cnt) {

        // Do nothing.
    }

    /**
     * A private class for executing an operation on an async thread.
     */
    static class Task extends AsyncTask<Runnable, Object, Runnable> {

        private OperationQueue queue;

        /**
         * Task class init. Starts the operation.
         */
        public Task(OperationQueue queue, Runnable operation) {

            this.queue = queue;
            // The trailing null travels in the varargs array; doInBackground reads only the first
            // element.
            execute(operation, null);
        }

        /**
         * Runs the operation on the worker thread.
         *
         * @param operations The operation to run.
         * @return The finished operation.
         */
        @Override
        protected Runnable doInBackground(Runnable... operations) {

            operations[0].run();
            return operations[0];
        }

        /**
         * Reports the finished operation to the queue on the main thread.
         *
         * @param finishedOperation The finished operation.
         */
        @Override
        protected void onPostExecute(Runnable finishedOperation) {

            // onPostExecute runs on the main thread, so queue removal and the operationCount
            // notifications happen there.
            queue.finishedOperation(finishedOperation);
        }
    }
}
