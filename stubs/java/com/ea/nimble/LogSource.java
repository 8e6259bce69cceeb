// Stand-in for the Nimble SDK's com.ea.nimble.LogSource: a class that names its own log lines.
package com.ea.nimble;

public interface LogSource {
    String getLogSourceTitle();
}
