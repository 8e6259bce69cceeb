/*
 * A Logger under another name, built from a tag.
 */
package logging;

public class Logger2 extends Logger {
    Logger2(String tag) {
        super(tag);
    }
}
