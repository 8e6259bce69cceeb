// Stand-in for the Nimble SDK's com.ea.nimble.Base: the registry of Nimble components by id.
package com.ea.nimble;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Base {
    private static final Map<String, Component> components = new LinkedHashMap<>();

    public static synchronized Component getComponent(String componentId) {
        return components.get(componentId);
    }

    public static synchronized void registerComponent(Component component, String componentId) {
        components.put(componentId, component);
    }

    static synchronized List<Component> getComponents() {
        return new ArrayList<>(components.values());
    }
}
