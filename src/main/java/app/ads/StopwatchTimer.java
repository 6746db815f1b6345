package app.ads;

/**
 * Measures the seconds passed since start().
 */
public class StopwatchTimer {
    public long startTime;

    public void start() {
        startTime = System.nanoTime();
    }

    public double getElapsedSeconds() {
        // nanoTime does not jump with wall-clock changes; for example, 1500000000 ns gives 1.5
        // seconds.
        return (System.nanoTime() - startTime) / 1e9;
    }
}
