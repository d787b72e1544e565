/*
 * Handles the result of fetching the user's support requests: with none it opens a new-request
 * screen tagged with the platform and game id, otherwise the list of existing requests. The
 * Context given at construction is used for both screens, and a failed fetch falls back to the
 * new-request screen.
 */
package app.promo;

import android.content.Context;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.Collection;
import java.util.List;

import app.ui.SupportSubjectProvider;

import tortafen.octomobsdk.shared.PrefGame;

import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

public final class OpenSupportCallback extends ZendeskCallback {

    public final Context context;

    @Override
    public final void onSuccess(Object result) {
        // The result is cast to List, so any other type throws ClassCastException, while a null
        // result counts as having no requests.
        Collection collection = (List) result;
        if (collection == null || collection.isEmpty()) {
            RequestActivity.builder().withRequestSubject(SupportSubjectProvider.getSubject(context)).withTags("android", PrefGame.INSTANCE.getGameId()).show(context);
        } else {
            RequestListActivity.builder().show(context);
        }
    }

    public OpenSupportCallback(Context context) {
        this.context = context;
    }

    @Override
    public final void onError(ErrorResponse errorResponse) {
        RequestActivity.builder().withRequestSubject(SupportSubjectProvider.getSubject(context)).withTags("android", PrefGame.INSTANCE.getGameId()).show(context);
    }
}
