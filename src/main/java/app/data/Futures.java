/*
 * Provides three Future types that never block: one already failed, one already holding a value,
 * and one completed later by a single trySet, trySetException or cancel. Outside code creates them
 * only through the static factories at the end. Callers poll for completion with isDone or a get
 * with zero timeout.
 */
package app.data;

import androidx.annotation.NonNull;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class Futures {

    private static class FailedFuture<V> implements Future<V> {
        public final Throwable exception;

        public FailedFuture(Throwable th) {
            this.exception = th;
        }

        public boolean isDone() {
            return true;
        }

        public boolean isCancelled() {
            return false;
        }

        public boolean cancel(boolean z) {
            return false;
        }

        public V get() throws InterruptedException, ExecutionException {
            // Every get rethrows the stored throwable wrapped in ExecutionException; the timed
            // form ignores its timeout.
            throw new ExecutionException(this.exception);
        }

        public V get(long j, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
            return get();
        }
    }

    private static class ImmediateFuture<V> implements Future<V> {
        /**
         * Fixed at construction, and get returns it without waiting.
         */
        public final V value;

        public boolean cancel(boolean z) {
            return false;
        }

        public boolean isCancelled() {
            return false;
        }

        public boolean isDone() {
            return true;
        }

        private ImmediateFuture(V v) {
            this.value = v;
        }

        public V get() throws InterruptedException, ExecutionException {
            return this.value;
        }

        public V get(long j, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
            return get();
        }
    }

    /** Non-blocking future: state 0 pending, 1 set, 2 failed, 3 cancelled. */
    public static class SettableFuture<V> implements Future<V> {
        /**
         * Moves from 0 to exactly one of 1, 2 or 3 and never changes again; it is written only
         * under the object lock.
         */
        private volatile int state = 0;
        /**
         * Holds the result in state 1 or the throwable in state 2. It is written before state, so
         * a reader that sees the new volatile state also sees the value.
         */
        private volatile Object value;

        public boolean isCancelled() {
            return this.state == 3;
        }

        /**
         * The interrupt flag z is ignored; cancelling only sets state 3.
         */
        public synchronized boolean cancel(boolean z) {
            if (isDone()) {
                return false;
            }
            this.state = 3;
            return true;
        }

        public V get() {
            // Only the timed get with a timeout of zero or less works.
            throw new UnsupportedOperationException("Blocking get is not supported.");
        }

        public boolean isDone() {
            return this.state != 0;
        }

        public V get(long j, TimeUnit timeUnit) throws ExecutionException, TimeoutException {
            // Acts as a poll: j > 0 is refused and a pending future throws TimeoutException;
            // otherwise cancelled, failed and set are checked in that order.
            if (j > 0) {
                throw new UnsupportedOperationException("Blocking get() is not supported.");
            } else if (!isDone()) {
                throw new TimeoutException();
            } else if (this.state == 3) {
                throw new CancellationException();
            } else if (this.state == 2) {
                throw new ExecutionException((Throwable) this.value);
            } else {
                return (V) this.value;
            }
        }

        public synchronized boolean trySet(V v) {
            if (isDone()) {
                return false;
            }
            // The first completion wins: once state leaves 0, later trySet, trySetException and
            // cancel calls all return false.
            this.value = v;
            this.state = 1;
            return true;
        }

        public synchronized boolean trySetException(Throwable th) {
            if (isDone()) {
                return false;
            }
            this.value = th;
            this.state = 2;
            return true;
        }
    }

    @NonNull
    public static <V> Future<V> failed(Throwable th) {
        return new FailedFuture<>(th);
    }

    @NonNull
    public static <V> SettableFuture<V> settable() {
        return new SettableFuture<>();
    }

    @NonNull
    public static <V> Future<V> immediate(V v) {
        return new ImmediateFuture<>(v);
    }
}
