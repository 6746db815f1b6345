// Stand-in for the mobile ads SDK's listenable future.
package c.c.b.a.e.a;

import java.util.concurrent.CompletableFuture;

public class to1<V> extends CompletableFuture<V> {
}
