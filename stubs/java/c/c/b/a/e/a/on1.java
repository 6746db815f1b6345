// Stand-in for the mobile ads SDK's future utilities.
package c.c.b.a.e.a;

import java.util.concurrent.Executor;

public class on1 {
    /** Runs step on executor once input completes; the result follows the step's future, or input's failure. */
    public static to1<kx> a(to1<?> input, ot0 step, Executor executor) {
        to1<kx> result = new to1<>();
        input.whenComplete((value, error) -> {
            if (error != null) {
                result.completeExceptionally(error);
                return;
            }
            try {
                executor.execute(() -> step.a(value).whenComplete((ad, stepError) -> {
                    if (stepError != null) {
                        result.completeExceptionally(stepError);
                    } else {
                        result.complete(ad);
                    }
                }));
            } catch (RuntimeException e) {
                result.completeExceptionally(e);
            }
        });
        return result;
    }
}
