/*
 * Bridges the EventBus interface to a native bus, and the native library is loaded when the shared
 * instance is created during class initialisation. Java values cross the boundary as long handles.
 * Tokens are boxed Longs, and a message is flattened to channel, action, sender and a JSON string
 * for its data. For each delivered event, native code calls the static handleEvent with the
 * EventHandlerData stored at subscribe time. handleEvent parses the JSON into an EventMessage and
 * runs the handler. Failures on either direction are reported through the native publishError
 * instead of being thrown to the caller.
 */
package csdk.glucentralservices.eventbus;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Map;

import org.json.JSONException;

public class ServerEventBus
  implements EventBus
{
  /**
   * Codes returned to native code.
   */
  private static final int RES_BAD_JSON_DATA = 2;
  private static final int RES_ERROR = 3;
  private static final int RES_OK = 0;
  /**
   * Its initialiser calls createShared, which loads the library before any native method runs.
   */
  private static final ServerEventBus SHARED = createShared();
  /**
   * Native handle of the bus; every native call takes it as its first argument.
   */
  private final long mEventBus;
  /**
   * Obtained once and passed to native subscribe on every call.
   */
  private final long mMIDHandleEvent;
  /**
   * Boxed once, so globalToken returns the same object on every call.
   */
  private final Object mGlobalToken;
  
  private ServerEventBus(long eventBus)
  {
    this.mEventBus = eventBus;
    this.mMIDHandleEvent = getMIDHandleEvent();
    this.mGlobalToken = tokenFromNativeToken(globalToken(eventBus));
  }
  
  private static ServerEventBus createShared()
  {
    System.loadLibrary("glucentralservices");
    return new ServerEventBus(shared());
  }
  
  /**
   * Null or empty jsonData gives a null data map. Unparsable JSON returns RES_BAD_JSON_DATA
   * without calling the handler. A handler exception is published as an error and returns
   * RES_ERROR.
   */
  private static int doHandleEvent(long eventBus, long token, String name, String channel, String action, String sender, String jsonData, EventHandlerData handlerData)
    throws Exception
  {
    Map<String, Object> dataMap = null;
    if (!TextUtils.isEmpty(jsonData)) {
      try
      {
        // Failures other than JSONException leave through the throws clause and are reported by
        // handleEvent as critical. These include malformed text wrapped in RuntimeException by the
        // streaming reader, and a non-object root.
        dataMap = JsonMapper.parseJson(jsonData);
      }
      catch (JSONException e)
      {
        return RES_BAD_JSON_DATA;
      }
    }
    EventMessage message = new EventMessage(channel, action, sender, dataMap);
    try
    {
      // The handler gets a boxed token and the bus it subscribed on, taken from handlerData.
      handlerData.handler.handle(handlerData.eventBus, tokenFromNativeToken(token), name, message);
      return RES_OK;
    }
    catch (Exception e)
    {
      // The exception's class name becomes the error type, and the raw JSON text is sent back with
      // it.
      publishError(eventBus, token, name, e, channel, action, sender, jsonData);
    }
    return RES_ERROR;
  }
  
  public static EventBus getShared()
  {
    return SHARED;
  }
  
  /**
   * Callback from native code; nothing escapes it. Failures outside the handler are published with
   * the type "critical" and return RES_ERROR.
   */
  private static int handleEvent(long eventBus, long token, String name, String channel, String action, String sender, String jsonData, EventHandlerData handlerData)
  {
    try
    {
      return doHandleEvent(eventBus, token, name, channel, action, sender, jsonData, handlerData);
    }
    catch (Exception e)
    {
      publishError(eventBus, token, name, "critical", e.getMessage(), channel, action, sender, jsonData);
    }
    return RES_ERROR;
  }
  
  private static native long getMIDHandleEvent();
  
  private static native long globalToken(long eventBus);
  
  private static long nativeTokenFromToken(Object token)
  {
    // null maps to 0. A token that is not a Long throws ClassCastException, so tokens should come
    // from globalToken or subscribe.
    if (token != null) {
      return ((Long)token).longValue();
    }
    return 0L;
  }
  
  private static native void publish(long eventBus, long token, String channel, String action, String sender, String data);
  
  private static native void publishError(long eventBus, long token, String name, String errorType, String errorMessage, String channel, String action, String sender, String data);
  
  private static void publishError(long eventBus, long token, String name, Throwable throwable, String channel, String action, String sender, String data)
  {
    publishError(eventBus, token, name, throwable.getClass().getName(), throwable.getMessage(), channel, action, sender, data);
  }
  
  private static native long shared();
  
  private static native long subscribe(long eventBus, long token, long midHandleEvent, String name, String[] channels, EventHandlerData handlerData);
  
  private static native void unsubscribe(long eventBus, long token);
  
  private static Object tokenFromNativeToken(long nativeToken)
  {
    return Long.valueOf(nativeToken);
  }
  
  public Object globalToken()
  {
    return this.mGlobalToken;
  }
  
  /**
   * 
   * @param token token handed to the native bus
   * @param message map with string keys sender, data, action, and channel.
   */
  public void publish(Object token, Map<String, Object> message)
  {
    String channel = null;
    String action = null;
    String sender = null;
    String data = null;
    // A null message publishes all four fields as null.
    if (message != null) {
      try
      {
        // A non-String field or non-Map data throws ClassCastException. In that case the fields
        // read so far are reported through publishError, and nothing is published.
        channel = (String)message.get("channel");
        action = (String)message.get("action");
        sender = (String)message.get("sender");
        Map dataMap = (Map)message.get("data");
        if (dataMap != null) {
          data = JsonMapper.toJsonString(dataMap);
        }
      }
      catch (Exception e)
      {
        publishError(this.mEventBus, nativeTokenFromToken(token), null, e, channel, action, sender, null);
        return;
      }
    }
    publish(this.mEventBus, nativeTokenFromToken(token), channel, action, sender, data);
    return;
  }
  
  public Object subscribe(Object token, String name, Collection<String> channels, EventHandler handler)
  {
    // A null collection passes a null array to native code.
    String[] channelsArr = null;
    if (channels != null)
    {
      channelsArr = new String[channels.size()];
      channels.toArray(channelsArr);
    }
    // Carries this bus so that handleEvent can hand each handler the bus it subscribed on.
    EventHandlerData handlerData = new EventHandlerData(this, handler);
    long nativeResult = subscribe(this.mEventBus, nativeTokenFromToken(token), this.mMIDHandleEvent, name, channelsArr, handlerData);
    return tokenFromNativeToken(nativeResult);
  }
  
  public void unsubscribe(Object token)
  {
    unsubscribe(this.mEventBus, nativeTokenFromToken(token));
  }
}
