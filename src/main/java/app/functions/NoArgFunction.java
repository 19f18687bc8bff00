/*
 * Function type whose invoke takes no arguments and returns an Object.
 */
package app.functions;

import kotlin.Function;

public interface NoArgFunction extends Function {
    public abstract Object invoke();
}
