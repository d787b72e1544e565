// Stand-in for zendesk.support.requestlist.RequestListActivity of the Zendesk support SDK (not served by Maven Central).
package zendesk.support.requestlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.List;

import zendesk.support.ProviderStore;
import zendesk.support.Request;
import zendesk.support.Support;

/**
 * The list of the user's requests, one line (subject) each.
 */
public class RequestListActivity extends Activity {

    private LinearLayout listView;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new LinearLayout(this);
        listView.setOrientation(LinearLayout.VERTICAL);
        setContentView(listView);
        ProviderStore provider = Support.INSTANCE.provider();
        if (provider != null) {
            // The provider answers on this thread here, so the lines exist once onCreate returns,
            // while the real provider answers later over the network.
            provider.requestProvider().getAllRequests(new ZendeskCallback<List<Request>>() {
                @Override
                public void onSuccess(List<Request> requests) {
                    for (Request request : requests) {
                        TextView line = new TextView(RequestListActivity.this);
                        line.setText(request.getSubject());
                        listView.addView(line);
                    }
                }

                @Override
                public void onError(ErrorResponse error) {
                }
            });
        }
    }

    public LinearLayout getListView() {
        return listView;
    }

    public static final class Builder {

        /**
         * Starts the screen; from a context that is no activity it starts in a new task.
         */
        public void show(Context context) {
            Intent intent = new Intent(context, RequestListActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
