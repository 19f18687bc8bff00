/*
 * Function type whose apply takes a CoroutineScope and two Objects, returning Object.
 */
package app.functions;

import kotlin.Function;
import kotlinx.coroutines.CoroutineScope;

public interface ThreeArgFunction extends Function {
    public abstract Object apply(CoroutineScope scope, Object first, Object second);
}
