// Stand-in for zendesk.support.Request of the Zendesk support SDK (not served by Maven Central).
package zendesk.support;

import java.util.ArrayList;
import java.util.List;

/**
 * One support request (ticket) of the user.
 */
public final class Request {

    private final String id;
    private final String subject;
    private final String description;
    private final List<String> tags;

    Request(String id, String subject, String description, List<String> tags) {
        this.id = id;
        this.subject = subject;
        this.description = description;
        this.tags = new ArrayList<>(tags);
    }

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getTags() {
        return tags;
    }
}
