package app.functions;

import app.lambda.BaseFunction;

/**
 * Takes two untyped arguments and returns an untyped Object result.
 */
public interface TwoArgFunction extends BaseFunction {
    public abstract Object invoke(Object first, Object second);
}
