// Stand-in for the Nimble SDK's com.ea.nimble.PersistenceService: one Persistence per component
// and storage, in the SharedPreferences file "nimble_<component>_<storage>".
package com.ea.nimble;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PersistenceService {
    private static final Map<String, Persistence> persistences = new HashMap<>();

    public static synchronized Persistence getPersistenceForNimbleComponent(String componentId, Persistence.Storage storage) {
        String name = "nimble_" + componentId + "_" + storage.name().toLowerCase();
        Persistence persistence = persistences.get(name);
        if (persistence == null) {
            Context context = BaseCore.getInstance().getApplicationEnvironment().getApplicationContext();
            persistence = new Persistence(context.getSharedPreferences(name, Context.MODE_PRIVATE));
            persistences.put(name, persistence);
        }
        return persistence;
    }

    static synchronized void reset() {
        persistences.clear();
    }
}
