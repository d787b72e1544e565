/*
 * Reports whether the stored session holds the credentials needed to count as active.
 */
package app.session;

import kotlin.text.StringsKt;

import tortafen.octomobsdk.shared.PrefSession;

public final class SessionChecker {
    public static final boolean isSessionActive() {
        PrefSession prefSession = PrefSession.INSTANCE;
        String accessToken = prefSession.getToken();
        // Requires a non-blank access token, a positive expiry and, below, a non-blank refresh
        // token; the expiry is not compared with the current time.
        if ((accessToken == null || StringsKt.isBlank(accessToken)) || prefSession.getExpiresAt() <= 0) {
            return false;
        }
        String refreshToken = prefSession.getRefreshToken();
        return !(refreshToken == null || StringsKt.isBlank(refreshToken));
    }
}
