package unnamed;

import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The content of a compose view: a composable function without parameters.
 */
public interface ComposableContent extends Function2<Composer, Integer, Unit> {
}
