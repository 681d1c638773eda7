package unnamed;

/**
 * State shared by the chat sessions: whether routing a chat to the shop's sub-account failed.
 */
public class SessionState {
    private static final SessionState INSTANCE = new SessionState();
    public volatile boolean dispatchFailed;

    public static SessionState getInstance() {
        return INSTANCE;
    }
}
