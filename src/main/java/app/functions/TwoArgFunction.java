/*
 * Function type whose invoke takes two Objects and returns an Object.
 */
package app.functions;

import kotlin.Function;

public interface TwoArgFunction extends Function {
    public abstract Object invoke(Object first, Object second);
}
