/*
 * Declares a token-based publish/subscribe bus. publish sends a string-keyed map, subscribe
 * attaches an EventHandler to named channels, and unsubscribe detaches by token.
 */
package csdk.glucentralservices.eventbus;

import java.util.Collection;
import java.util.Map;

public abstract interface EventBus
{
  public abstract Object globalToken();
  
  public abstract void publish(Object token, Map<String, Object> message);
  
  public abstract Object subscribe(Object token, String name, Collection<String> channels, EventHandler handler);
  
  public abstract void unsubscribe(Object token);
}
