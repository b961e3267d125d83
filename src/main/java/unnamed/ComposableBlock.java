/*
 * Wraps a destination's content in a Compose composable lambda so it can serve as the
 * four-argument content of a navigation destination.
 */
package unnamed;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.navigation.NavBackStackEntry;
import kotlin.Unit;
import kotlin.jvm.functions.Function4;

/**
 * A destination's content: the block runs as a composable lambda under its group key.
 */
public final class ComposableBlock implements Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> {
    public final ComposableLambda lambda;

    /**
     * key is the group key the lambda is composed under, and tracked is passed on to
     * composableLambdaInstance; the wallet screen's block passes false.
     */
    public ComposableBlock(int key, boolean tracked, Object block) {
        lambda = ComposableLambdaKt.composableLambdaInstance(key, tracked, block);
    }

    @Override
    public Unit invoke(AnimatedContentScope scope, NavBackStackEntry entry, Composer composer, Integer changed) {
        // Passes all four arguments through unchanged and returns Unit whatever the lambda
        // returns.
        lambda.invoke(scope, entry, composer, changed);
        return Unit.INSTANCE;
    }
}
