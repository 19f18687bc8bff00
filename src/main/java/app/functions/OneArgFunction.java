/*
 * Function type whose invoke takes one Object and returns an Object.
 */
package app.functions;

import kotlin.Function;

public interface OneArgFunction extends Function {
    public abstract Object invoke(Object arg);
}
