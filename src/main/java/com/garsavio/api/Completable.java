/*
 * Callback interface with a single onComplete notification and no arguments.
 */
package com.garsavio.api;

public interface Completable {
    void onComplete();
}
