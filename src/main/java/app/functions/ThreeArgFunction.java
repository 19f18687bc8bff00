package app.functions;

import app.lambda.BaseFunction;
import app.scope.Scope;

/**
 * The Scope comes first, followed by the two untyped values.
 */
public interface ThreeArgFunction extends BaseFunction {
    public abstract Object apply(Scope scope, Object first, Object second);
}
