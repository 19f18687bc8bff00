package app.ui.pager;

import androidx.fragment.app.E_2;

/**
 * Mutable per-page record. All fields are public and default to zero, false or null.
 */
public final class ItemInfo {
    public E_2 fragment;
    public float offset;
    public int position;
    public boolean scrolling;
    public float widthFactor;
}
