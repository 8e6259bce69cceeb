/*
 * Rewrites the components from a registrar so that each named component's factory runs between a
 * TraceStack push and pop of that name. Unnamed components pass through unchanged, and the output
 * keeps the registrar's order and count.
 */
package app.components;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import components.Component;
import components.ComponentContainer;
import components.ComponentRegistrarProcessor;

public class ComponentTracer implements ComponentRegistrarProcessor {

    /**
     * The pop sits in finally so push and pop stay paired even when the factory throws, and the
     * tag is never left on the stack after a failed creation.
     */
    private static Object invokeTraced(String tag, Component<?> component, ComponentContainer container) {
        try {
            TraceStack.push(tag);
            return component.getFactory().create(container);
        } finally {
            TraceStack.pop();
        }
    }

    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
        List<Component<?>> modifiedComponents = new ArrayList<>();
        Component<?> wrapped;
        for (final Component<?> component : registrar.getComponents()) {
            wrapped = component;
            final String tag = wrapped.getName();
            // Named components get their factory wrapped in a trace section
            if (tag != null) {
                // The lambda calls the captured original component's factory, not the wrapped one,
                // so creation runs once without recursing into itself.
                wrapped = wrapped.withFactory(container -> invokeTraced(tag, component, container));
            }
            modifiedComponents.add(wrapped);
        }

        return modifiedComponents;
    }
}
