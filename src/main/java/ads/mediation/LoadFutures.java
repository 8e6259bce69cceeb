/*
 * Holds per-network SDK start futures, filled in by the factory's setup path.
 */
package ads.mediation;

import java.util.concurrent.Future;

public class LoadFutures {
    public static final LoadFutures EMPTY = new LoadFutures();

    public Future<?> ironSourceLoad;
    public Future<?> tapjoyLoad;
    public Future<?> maxLoad;
}
