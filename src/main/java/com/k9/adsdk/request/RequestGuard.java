/*
 * Between start and finish, isActive tells whether the guard still holds.
 */
package com.k9.adsdk.request;

/**
 * Runs beside a request: started with it and finished when it ends.
 */
public interface RequestGuard {
    void start();

    boolean isActive();

    void finish();
}
