// Stand-in for com.zendesk.service.ZendeskCallback of the Zendesk support SDK (not served by Maven Central).
package com.zendesk.service;

/**
 * Receives the result of a Zendesk provider call.
 */
public abstract class ZendeskCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
