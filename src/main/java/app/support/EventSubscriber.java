/*
 * Receives a matching Intent together with the registrar that delivered it.
 */
package app.support;

import android.content.Intent;

public interface EventSubscriber {
    void onEvent(EventRegistrar registrar, Intent event);
}
