// Stand-in for the mobile ads SDK's ad loading step: there is no ad network, so it always fails.
package c.c.b.a.e.a;

public class ot0 {
    public final lt0 a;
    public final re1 b;
    public final ce1 c;

    public ot0(lt0 loader, re1 request, ce1 loadContext) {
        this.a = loader;
        this.b = request;
        this.c = loadContext;
    }

    public to1<kx> a(Object input) {
        to1<kx> result = new to1<>();
        result.completeExceptionally(new IllegalStateException("No ad network."));
        return result;
    }
}
