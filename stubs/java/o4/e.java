// Stand-in for the Helpshift SDK's events listener (its shrunk name o4.e): an event's name and data,
// and an authentication failure.
package o4;

import java.util.Map;

public interface e {
    void a(String eventName, Map<String, Object> data);

    void b(d_2 event);
}
