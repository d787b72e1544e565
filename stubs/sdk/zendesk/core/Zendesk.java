// Stand-in for zendesk.core.Zendesk of the Zendesk support SDK (not served by Maven Central).
package zendesk.core;

import android.content.Context;

/**
 * Holds the Zendesk account the support screens use. Nothing is sent anywhere: the stand-in only
 * keeps the values, which tests may read back.
 */
public enum Zendesk {
    INSTANCE;

    private boolean initialized;
    private String zendeskUrl;
    private String applicationId;
    private String oauthClientId;
    private Identity identity;

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        this.zendeskUrl = zendeskUrl;
        this.applicationId = applicationId;
        this.oauthClientId = oauthClientId;
        this.initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public Identity getIdentity() {
        return identity;
    }

    public String getZendeskUrl() {
        return zendeskUrl;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getOauthClientId() {
        return oauthClientId;
    }

    /**
     * Stand-in only (tests): forgets the account, as a new process would.
     */
    public void reset() {
        initialized = false;
        zendeskUrl = null;
        applicationId = null;
        oauthClientId = null;
        identity = null;
    }
}
