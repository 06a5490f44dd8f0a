package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' OnSuccessListener (the Play services app is not available
 * here): told the result of a task that succeeded.
 */
public interface OnSuccessListener<TResult>
{
    void onSuccess(TResult result);
}
