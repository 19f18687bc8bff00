package app.functions;

import app.lambda.BaseFunction;

/**
 * Takes no arguments; the result is returned as an untyped Object.
 */
public interface NoArgFunction extends BaseFunction {
    public abstract Object invoke();
}
