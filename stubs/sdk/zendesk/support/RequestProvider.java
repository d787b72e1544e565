// Stand-in for zendesk.support.RequestProvider of the Zendesk support SDK (not served by Maven Central).
package zendesk.support;

import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's support requests, kept in memory. The stand-in answers at once, on the calling thread.
 */
public final class RequestProvider {

    private final List<Request> requests = new ArrayList<>();
    private int lastId = 0;

    /**
     * Hands the callback a copy of the requests. The callback may take any supertype of the list
     * (a Kotlin ZendeskCallback<List<Request>> is one of List<? extends Request> to javac).
     */
    public void getAllRequests(ZendeskCallback<? super List<Request>> callback) {
        List<Request> copy;
        synchronized (requests) {
            copy = new ArrayList<>(requests);
        }
        callback.onSuccess(copy);
    }

    /**
     * Stand-in only: files a new request, as the request screen's send button does; tests may call it
     * too. Ids are "1", "2", ... per provider.
     */
    public Request addRequest(String subject, String description, List<String> tags) {
        synchronized (requests) {
            Request request = new Request(String.valueOf(++lastId), subject, description, tags);
            requests.add(request);
            return request;
        }
    }
}
