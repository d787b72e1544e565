// Stand-in for zendesk.support.Support of the Zendesk support SDK (not served by Maven Central).
package zendesk.support;

import zendesk.core.Zendesk;

/**
 * Entry point of the support screens: provider() is null until init.
 */
public enum Support {
    INSTANCE;

    private ProviderStore providerStore;

    public void init(Zendesk zendesk) {
        providerStore = new ProviderStore(new RequestProvider());
    }

    public ProviderStore provider() {
        return providerStore;
    }

    /**
     * Stand-in only (tests): drops the providers and their requests, as a new process would.
     */
    public void reset() {
        providerStore = null;
    }
}
