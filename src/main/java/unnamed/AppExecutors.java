/*
 * Lazy, synchronized singleton holding one single-thread executor.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** One executor for disk work, shared by the app. */
public class AppExecutors {
    private static AppExecutors instance;
    /**
     * One thread runs tasks one at a time in submission order, so thumbnail decodes and media
     * queries wait on each other.
     */
    private final Executor diskIO = Executors.newSingleThreadExecutor();

    private AppExecutors() {
    }

    public static synchronized AppExecutors getInstance() {
        if (instance == null) instance = new AppExecutors();
        return instance;
    }

    public Executor diskIO() {
        return diskIO;
    }
}
