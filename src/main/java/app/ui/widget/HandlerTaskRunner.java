/*
 * Posts Runnables to an Android Handler through wrappers that hold them only weakly, while a
 * lock-guarded doubly linked list hanging from head keeps each pending Runnable strongly
 * reachable. post and schedule enqueue a node and hand its wrapper to the Handler; when the
 * wrapper runs, it unlinks its node before calling the Runnable, and remove finds a node by
 * identity, unlinks it and cancels its wrapper.
 */
package app.ui.widget;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class HandlerTaskRunner {

    /**
     * Shared by every node, and reentrant so that find, while holding it, can call remove on a
     * node that takes it again.
     */
    public Lock lock = new ReentrantLock();
    /**
     * Sentinel with a null Runnable; searches start at its next node, so it is never matched or
     * unlinked.
     */
    public final TaskNode head = new TaskNode(lock, null);
    public final WeakCallbackHandler handler = new WeakCallbackHandler();

    /**
     * Removes a pending post of the Runnable from the Handler's queue.
     */
    public final void remove(Runnable r) {
        // Matching is by reference, and new nodes go right after head, so a Runnable posted twice
        // is cancelled for its latest post only; if no node matches, nothing happens.
        TaskWrapper wrapper = head.find(r);
        if (wrapper != null) {
            handler.removeCallbacks(wrapper);
        }
    }

    public final boolean post(Runnable r) {
        return handler.post(wrapAndEnqueue(r));
    }

    public final TaskWrapper wrapAndEnqueue(Runnable r) {
        // A null Runnable throws NullPointerException here, before anything is linked or posted.
        Objects.requireNonNull(r, "Runnable can't be null");
        TaskNode node = new TaskNode(lock, r);
        // Linking the node is what keeps r alive, since the wrapper refers to r and the node only
        // weakly.
        head.insert(node);
        return node.wrapper;
    }

    /**
     * Schedules the Runnable to be run at {@code now + delay}.
     */
    public final boolean schedule(Runnable r, long delay) {

        return handler.postDelayed(wrapAndEnqueue(r), delay);
    }

    /*
     * A helper class for maintaining the set of enqueued Runnables and, more importantly, their
     * wrappers that are passed to the Handler for scheduling.
     */
    public static class TaskNode {
        public final Runnable runnable;
        public final TaskWrapper wrapper;
        public TaskNode prev;
        public TaskNode next;
        public Lock lock;

        public TaskNode(Lock lock, Runnable r) {
            runnable = r;
            this.lock = lock;
            wrapper = new TaskWrapper(new WeakReference<>(r), new WeakReference<TaskNode>(this));
        }

        /* Unlinks the first node holding the Runnable and returns its wrapper. */
        public TaskWrapper find(Runnable r) {
            lock.lock();
            try {
                TaskNode node = this.next;
                while (node != null) {
                    if (node.runnable == r) {
                        return node.remove();
                    }
                    node = node.next;
                }
            } finally {
                lock.unlock();
            }
            return null;
        }

        /* Links the node directly after this one. */
        public void insert(TaskNode node) {
            lock.lock();
            try {

                if (this.next != null) {
                    this.next.prev = node;
                }

                node.next = this.next;
                this.next = node;
                node.prev = this;
            } finally {
                lock.unlock();
            }
        }

        public TaskWrapper remove() {
            lock.lock();
            try {
                // An already unlinked node has null prev and next, so a second call changes
                // nothing and still returns the wrapper.
                if (prev != null) {
                    prev.next = next;
                }
                if (next != null) {
                    next.prev = prev;
                }

                prev = null;
                next = null;
            } finally {
                lock.unlock();
            }
            return wrapper;
        }
    }

    public static class TaskWrapper implements Runnable {
        public final WeakReference<Runnable> runnableRef;
        public final WeakReference<TaskNode> nodeRef;

        public TaskWrapper(WeakReference<Runnable> runnableRef, WeakReference<TaskNode> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            // r is copied to a local before unlinking, because the node was the strong path
            // keeping it reachable.
            Runnable run = runnableRef.get();
            TaskNode node = nodeRef.get();
            if (node != null) {
                node.remove();
            }
            // If r was already collected, the wrapper only unlinks and runs nothing.
            if (run != null) run.run();
        }
    }

    public static class WeakCallbackHandler extends Handler {
        public final WeakReference<Callback> callbackRef = null;

        @Override
        public void handleMessage(Message msg) {
            WeakReference<Callback> ref = callbackRef;
            if (ref == null) return;
            Callback callback = ref.get();
            if (callback == null) return;
            callback.handleMessage(msg);
        }
    }
}
