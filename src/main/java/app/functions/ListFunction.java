package app.functions;

import app.lambda.BaseFunction;

/**
 * Adds no members; implementors follow only the BaseFunction contract.
 */
public interface ListFunction extends BaseFunction
{
}
