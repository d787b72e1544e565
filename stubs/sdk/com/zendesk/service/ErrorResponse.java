// Stand-in for com.zendesk.service.ErrorResponse of the Zendesk support SDK (not served by Maven Central).
package com.zendesk.service;

/**
 * A failed Zendesk call. The SDK only passes it on, so the stand-in declares no members.
 */
public interface ErrorResponse {
}
