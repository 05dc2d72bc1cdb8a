/*
 * Runs a subclass's l() on a new background thread and passes its result to onPostExecute on the
 * main thread. execute stores the params, sets state L to b.V, and starts a thread on FutureTask
 * N. N wraps callable M, which sets the thread priority from O and then calls l(). When N
 * finishes, done() posts message 1 to Handler x with a 100 ms delay. The handler then calls
 * onPostExecute and sets L to b.W.
 */
package com.sina.weibo.sdk.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public abstract class c<Params, Progress, Result> {

    final static class a<Data> {
        final c S;
        final Data[] T;

        a(c task, Data... data) {
            this.S = task;
            T = data;
        }
    }

    // Task states
    public static final class b {
        public static final int U = 1;
        public static final int V = 2;
        public static final int W = 3;

        private static final int[] STATES = {U, V, W};

        public static int[] m() {
            // A copy is returned so callers cannot change the shared array.
            return STATES.clone();
        }

        protected b() {}
    }

    volatile int L = b.U;

    Params[] P;
    int O = 5;

    // Delivers the result to onPostExecute on the main thread
    Handler x = new Handler(Looper.getMainLooper()) {

        @SuppressWarnings("unchecked")
        @Override
        public final void handleMessage(Message msg) {
            a data = (a) msg.obj;
            switch (msg.what) {
                case 1:
                    // T[0] is the single result that done() packed into the message.
                    data.S.onPostExecute(data.T[0]);
                    // The state becomes b.W only after onPostExecute has returned.
                    data.S.L = b.W;
                    msg.obj = null;
                    break;
            }
        }
    };

    final d<Params, Result> M = new d<Params, Result>() {

        public final Result call() {
            // O, which defaults to 5, is applied as a Linux nice value, so larger numbers mean
            // lower thread priority.
            android.os.Process.setThreadPriority(O);
            return l();
        }

    };

    final FutureTask<Result> N = new FutureTask<Result>(M) {

        protected final void done() {
            Result result = null;
            try {
                // If l() threw or the task was cancelled, get() throws here and null is passed on
                // as the result.
                result = get();
            } catch (Exception e) {}
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = new a(c.this, result);
            x.sendMessageDelayed(msg, 100);
        }
    };

    /**
     * Starts the task: l() runs on a new background thread, and L stays b.V until the result is
     * delivered.
     */
    public final void execute(Params... params) {
        P = params;
        L = b.V;
        new Thread(N).start();
    }

    protected abstract Result l();

    protected void onPostExecute(Result result) {}

    abstract static class d<Params, Result> implements Callable<Result> {

        int priority = 10;
        Params[] Y;

        private d() {}
    }

    abstract class c_2 extends FutureTask<Result> implements
            Comparable<Object> {
        int priority;

        public c_2(d callable) {
            super(callable);
            // The priority is copied from the callable when the task is built, so changing it on
            // the callable afterwards has no effect.
            priority = callable.priority;
        }
    }

}
