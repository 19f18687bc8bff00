package app.functions;

import app.lambda.BaseFunction;

/**
 * Takes one untyped argument and returns an untyped Object result.
 */
public interface OneArgFunction extends BaseFunction {
    public abstract Object invoke(Object arg);
}
