package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * An event for the host's event bus: its category (such as "app" or "ui"), its name and its
 * string parameters, added with put.
 */
public class EventBuilder {
    public final String category;
    public final String name;
    public final Map<String, String> params = new HashMap<String, String>();

    private EventBuilder(String category, String name) {
        this.category = category;
        this.name = name;
    }

    /**
     * params may be null; otherwise the event starts with them.
     */
    public static EventBuilder of(String category, String name, Map<String, String> params) {
        EventBuilder event = new EventBuilder(category, name);
        if (params != null) {
            event.params.putAll(params);
        }
        return event;
    }

    public EventBuilder put(String key, String value) {
        params.put(key, value);
        return this;
    }
}
