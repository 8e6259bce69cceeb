// Stand-in for the Nimble SDK's com.ea.nimble.Component: a part of Nimble registered in Base under
// its id. The core calls setup and restore once at start-up, and resume when the application
// comes back to the foreground.
package com.ea.nimble;

public abstract class Component {
    public abstract String getComponentId();

    public void setup() {
    }

    public void restore() {
    }

    public void resume() {
    }
}
