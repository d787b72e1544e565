/*
 * Starts support flows by asking the Zendesk request provider for all requests and handing the
 * result to a callback. openSupport routes results to OpenSupportCallback, while requestPoller
 * passes them to TicketListCallback and re-posts itself on the main handler. When no provider is
 * available, both skip the fetch without error.
 */
package app.promo;

import android.content.Context;

import tortafen.octomobsdk.TortaFen;

import zendesk.support.ProviderStore;
import zendesk.support.RequestProvider;
import zendesk.support.Support;

public final class SupportLauncher {
    public static final SupportLauncher instance = new SupportLauncher();
    // Polls the support requests and reschedules itself every minute.
    public static final Runnable requestPoller = new Runnable() {
        @Override
        public final void run() {
            RequestProvider requestProvider;
            ProviderStore provider = Support.INSTANCE.provider();
            if (provider != null) {
                requestProvider = provider.requestProvider();
            } else {
                requestProvider = null;
            }
            if (requestProvider != null) {
                requestProvider.getAllRequests(new TicketListCallback());
            }
            // Rescheduling happens even when no provider was found, so polling keeps retrying; the
            // delay 6 * 10000 is 60000 ms.
            TortaFen.Companion.getInstance().getMainHandler$octomobsdk_gmsRelease().postDelayed(this, 6 * 10000);
        }
    };

    public final void openSupport(Context context) {
        RequestProvider requestProvider;
        // A null context makes this a no-op rather than failing later in the callback.
        if (context != null) {
            ProviderStore provider = Support.INSTANCE.provider();
            if (provider != null) {
                requestProvider = provider.requestProvider();
            } else {
                requestProvider = null;
            }
            if (requestProvider != null) {
                requestProvider.getAllRequests(new OpenSupportCallback(context));
            }
        }
    }
}
