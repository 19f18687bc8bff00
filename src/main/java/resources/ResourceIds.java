/*
 * Holds one attribute id, R.attr.badgeStyle, at index 0.
 */
package resources;

import com.lanralin.snapmobileandroid.R;

public abstract class ResourceIds {
  public static final int[] ATTRS = {R.attr.badgeStyle};
}
