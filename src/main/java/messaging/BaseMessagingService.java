package messaging;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * The game's base for its FCM service: messages and new tokens arrive through
 * FirebaseMessagingService's onMessageReceived and onNewToken, which subclasses override and call
 * on to.
 */
public class BaseMessagingService extends FirebaseMessagingService {
}
