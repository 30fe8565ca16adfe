// Stand-in for Google Play services Tasks (not available here): com.google.android.gms.tasks.TaskCompletionSource.
// Makes and completes the Task of this stand-in.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Completes one Task, whose listeners are posted to the main looper; a second completion throws.
 * Unlike the library, this stub has no trySetResult, trySetException or cancellation, so
 * isCanceled always gives false.
 */
public class TaskCompletionSource<TResult> {
    private final TaskImpl<TResult> task = new TaskImpl<>();

    public TaskCompletionSource() {
    }

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(Exception e) {
        task.complete(null, e);
    }

    private static final class TaskImpl<TResult> extends Task<TResult> {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final List<Runnable> pending = new ArrayList<>();
        private boolean complete;
        private TResult result;
        private Exception exception;

        void complete(TResult value, Exception e) {
            List<Runnable> toRun;
            synchronized (this) {
                if (complete) {
                    throw new IllegalStateException("Task is already complete");
                }
                complete = true;
                result = value;
                exception = e;
                toRun = new ArrayList<>(pending);
                pending.clear();
            }
            for (Runnable r : toRun) {
                main.post(r);
            }
        }

        private Task<TResult> whenComplete(final Activity activity, final Runnable action) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // An Activity-scoped listener is skipped here only if its Activity is
                    // destroyed by the time it runs. The library removes such a listener as soon
                    // as the Activity stops.
                    if (activity == null || !activity.isDestroyed()) {
                        action.run();
                    }
                }
            };
            synchronized (this) {
                if (!complete) {
                    pending.add(r);
                    return this;
                }
            }
            main.post(r);
            return this;
        }

        @Override
        public synchronized boolean isComplete() {
            return complete;
        }

        @Override
        public synchronized boolean isSuccessful() {
            return complete && exception == null;
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public synchronized TResult getResult() {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }

        @Override
        public synchronized Exception getException() {
            return exception;
        }

        @Override
        public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
            return addOnSuccessListener(null, listener);
        }

        @Override
        public Task<TResult> addOnSuccessListener(Activity activity, final OnSuccessListener<? super TResult> listener) {
            return whenComplete(activity, new Runnable() {
                @Override
                public void run() {
                    if (isSuccessful()) {
                        listener.onSuccess(getResult());
                    }
                }
            });
        }

        @Override
        public Task<TResult> addOnFailureListener(OnFailureListener listener) {
            return addOnFailureListener(null, listener);
        }

        @Override
        public Task<TResult> addOnFailureListener(Activity activity, final OnFailureListener listener) {
            return whenComplete(activity, new Runnable() {
                @Override
                public void run() {
                    Exception e = getException();
                    if (e != null) {
                        listener.onFailure(e);
                    }
                }
            });
        }

        @Override
        public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
            return addOnCompleteListener(null, listener);
        }

        @Override
        public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener) {
            return whenComplete(activity, new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(TaskImpl.this);
                }
            });
        }
    }
}
