// Stand-in for zendesk.core.Identity of the Zendesk support SDK (not served by Maven Central).
package zendesk.core;

/**
 * Who the support requests are made as.
 */
public interface Identity {
}
