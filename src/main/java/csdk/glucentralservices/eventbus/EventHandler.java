/*
 * Receives each delivered message together with its bus, token and name, and may throw.
 */
package csdk.glucentralservices.eventbus;

import java.util.Map;

public abstract interface EventHandler
{
  public abstract void handle(EventBus eventBus, Object token, String name, Map<String, Object> message)
    throws Exception;
}
