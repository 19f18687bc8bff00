/*
 * Empty abstract subclass of Base64Codec; it declares no members of its own.
 */
package app.ui2;

import app.rollout.Base64Codec;

public abstract class DataBindingBase extends Base64Codec {
}
