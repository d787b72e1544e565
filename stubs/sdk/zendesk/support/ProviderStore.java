// Stand-in for zendesk.support.ProviderStore of the Zendesk support SDK (not served by Maven Central).
package zendesk.support;

/**
 * The providers made by Support.init.
 */
public final class ProviderStore {

    private final RequestProvider requestProvider;

    ProviderStore(RequestProvider requestProvider) {
        this.requestProvider = requestProvider;
    }

    /**
     * Only requestProvider here; Zendesk's store also offers other providers.
     */
    public RequestProvider requestProvider() {
        return requestProvider;
    }
}
