package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' Task (the Play services app is not available here): the
 * stand-ins finish their work before handing out the task, so a task holds its result and a
 * success listener is told it on the calling thread as soon as it is added.
 */
public final class Task<TResult>
{
    private final TResult result;

    public Task(TResult result)
    {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener)
    {
        listener.onSuccess(this.result);
        return this;
    }
}
