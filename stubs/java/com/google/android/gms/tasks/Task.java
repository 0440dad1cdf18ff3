// Stand-in for Play services' Task (Play services can't be had here): the sign-in that would hand one over never runs.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
}
