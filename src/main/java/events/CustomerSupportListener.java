package events;

/**
 * Receives the customer-support events that go on to Unity.
 */
public interface CustomerSupportListener {
    void onSessionStarted(SessionStartedEvent event);

    void onSessionEnded(SessionEndedEvent event);

    void onQueryNotificationCount(MessageCountEvent event);
}
