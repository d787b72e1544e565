// Stand-in for zendesk.support.request.RequestActivity of the Zendesk support SDK (not served by Maven Central).
package zendesk.support.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zendesk.support.ProviderStore;
import zendesk.support.Request;
import zendesk.support.Support;

/**
 * The new-request screen: the subject and tags come from the builder, the user writes a message and
 * sends it, which files the request with the request provider and closes the screen.
 */
public class RequestActivity extends Activity {

    public static final String EXTRA_SUBJECT = "zendesk.support.request.SUBJECT";
    public static final String EXTRA_TAGS = "zendesk.support.request.TAGS";

    private EditText messageView;
    private Button sendButton;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView subjectView = new TextView(this);
        subjectView.setText(getSubject());
        layout.addView(subjectView);
        messageView = new EditText(this);
        messageView.setHint("Message");
        layout.addView(messageView);
        sendButton = new Button(this);
        sendButton.setText("Send");
        sendButton.setOnClickListener(v -> sendRequest(messageView.getText().toString()));
        layout.addView(sendButton);
        setContentView(layout);
    }

    public String getSubject() {
        return getIntent().getStringExtra(EXTRA_SUBJECT);
    }

    public List<String> getTags() {
        ArrayList<String> tags = getIntent().getStringArrayListExtra(EXTRA_TAGS);
        return tags != null ? tags : new ArrayList<>();
    }

    public EditText getMessageView() {
        return messageView;
    }

    public Button getSendButton() {
        return sendButton;
    }

    /**
     * Files the request with Support's request provider (none before Support.init) and closes.
     */
    public Request sendRequest(String description) {
        ProviderStore provider = Support.INSTANCE.provider();
        Request request = null;
        if (provider != null) {
            request = provider.requestProvider().addRequest(getSubject(), description, getTags());
        }
        finish();
        return request;
    }

    public static final class Builder {

        private String subject;
        private final ArrayList<String> tags = new ArrayList<>();

        public Builder withRequestSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder withTags(String... tags) {
            this.tags.clear();
            this.tags.addAll(Arrays.asList(tags));
            return this;
        }

        /**
         * Starts the screen; from a context that is no activity it starts in a new task.
         */
        public void show(Context context) {
            Intent intent = new Intent(context, RequestActivity.class);
            intent.putExtra(EXTRA_SUBJECT, subject);
            intent.putStringArrayListExtra(EXTRA_TAGS, tags);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
