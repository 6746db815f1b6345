/*
 * Checks whether a load context carries a response with field a set, and builds a kx task in which
 * an ot0 step, given this object, the request and the context, runs on executor d.
 */
package c.c.b.a.e.a;

import android.content.Context;

import java.util.concurrent.Executor;

public final class lt0 implements vs0<kx> {

    public final fx a;

    public final Context b;

    /**
     * The executor that runs the follow-up step of the created task.
     */
    public final Executor d;

    public final qj0 c_4;

    public lt0(fx store, Context context, Executor executor, qj0 helper) {
        this.b = context;
        this.a = store;
        this.d = executor;
        this.c_4 = helper;
    }

    @Override
    public final boolean a(re1 request, ce1 loadContext) {
        je1 response = loadContext.r_2;
        // False when either r_2 or its a field is null.
        return response != null && response.a != null;
    }

    @Override
    public final to1<kx> b(re1 request, ce1 loadContext) {
        return on1.a(c.c.b.a.b.j.j.c((Object) null), new ot0(this, request, loadContext), d);
    }

}
