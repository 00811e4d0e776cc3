/*
 * Stand-in for the CleverPush SDK (not served by any registry here): the outcome of an unsubscribe.
 */
package com.cleverpush.listener;

public interface UnsubscribedListener {
    void onSuccess();

    void onFailure(Throwable throwable);
}
