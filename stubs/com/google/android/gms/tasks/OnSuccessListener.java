// Stand-in for Google Play services Tasks (not served): a task that already holds its result.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
