/*
 * Marker interface extending kotlin.Function; declares no methods of its own.
 */
package app.functions;

import kotlin.Function;

public interface CharFunction extends Function
{
}
