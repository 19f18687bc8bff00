package tree;

import com.lanralin.snapmobileandroid.objects.AvlTree;

/**
 * One node of an AvlTree: a key, its value, its children, and the size and height of its subtree.
 */
public final class AvlNode {
    public AvlTree tree;
    public Comparable key;
    public Object value;
    public AvlNode left;
    public AvlNode right;
    /**
     * This class keeps no rule itself; size and height change only when other code sets them.
     */
    public int size;
    public int height;
}
