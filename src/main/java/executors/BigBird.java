package executors;

import akka.dispatch.ExecutionContexts;

import java.util.concurrent.Executors;

import scala.concurrent.ExecutionContext;

/**
 * BigBird holds the execution contexts that the services run their work on, each on its own pool of daemon threads
 */
public class BigBird {

    /**
     * newWorkStealingPool sizes itself to the available processors. Its threads are daemons, so
     * they don't keep the JVM alive.
     */
    private static final ExecutionContext AWS = ExecutionContexts.fromExecutorService(Executors.newWorkStealingPool());
    /**
     * A separate pool, so network calls don't occupy the database pool's threads.
     */
    private static final ExecutionContext SOCIAL_NETWORK = ExecutionContexts.fromExecutorService(Executors.newWorkStealingPool());

    /**
     * @return execution context for the database work
     */
    public static ExecutionContext awsExecutionContext() {
        return AWS;
    }

    /**
     * @return execution context for calls to the social networks
     */
    public static ExecutionContext socialNetworkExecutionContext() {
        return SOCIAL_NETWORK;
    }
}
