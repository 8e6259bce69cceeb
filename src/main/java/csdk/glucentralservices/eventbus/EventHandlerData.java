/*
 * Immutable pairing of a bus with its handler, which is handed to native subscribe.
 */
package csdk.glucentralservices.eventbus;

class EventHandlerData
{
  public final EventBus eventBus;
  public final EventHandler handler;
  
  public EventHandlerData(EventBus eventBus, EventHandler handler)
  {
    this.eventBus = eventBus;
    this.handler = handler;
    return;
  }
}
