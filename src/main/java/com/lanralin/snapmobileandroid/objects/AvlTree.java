package com.lanralin.snapmobileandroid.objects;

import tree.AvlNode;

/**
 * Mutable map of comparable keys to values, kept balanced as an AVL tree.
 */
public final class AvlTree {
    /**
     * Null when the tree is empty. Each node caches the size and height of its subtree.
     */
    public AvlNode root;

    /**
     * Restores the AVL balance of 'node' with single or double rotations.
     */
    public static AvlNode rebalance(AvlNode node) {
        // The balance factor is left height minus right height, so below -1 means the right side
        // is too tall.
        if (balanceFactor(node) < -1) { // Right-heavy
            // A right child that leans left needs a double rotation. A single left rotation would
            // leave the subtree still unbalanced.
            if (balanceFactor((AvlNode) node.right) > 0) {
                node.right = rotateRight((AvlNode) node.right);
            }
            return rotateLeft(node);
        } else if (balanceFactor(node) > 1) { // Left-heavy
            // A left child that leans right needs a double rotation for the same reason.
            if (balanceFactor((AvlNode) node.left) < 0) {
                node.left = rotateLeft((AvlNode) node.left);
            }
            return rotateRight(node);
        } else {
            return node;
        }
    }


    /**
     * Performs a left rotation on 'node': its right child becomes the new root of the subtree,
     * which is returned.
     */
    public static AvlNode rotateLeft(AvlNode node) {
        AvlNode rootOfSubTree = (AvlNode) node.right;
        AvlNode leftChildOfRoot = (AvlNode) rootOfSubTree.left;
        node.right = leftChildOfRoot;
        rootOfSubTree.left = node;
        // The new subtree root covers the same nodes the old root did, so it takes that size
        // before the old root's size shrinks.
        rootOfSubTree.size = node.size;
        int sizeLeftChildOfRoot = (node.left == null) ? 0 : ((AvlNode) node.left).size;
        int sizeRightChildOfRoot = (node.right == null) ? 0 : ((AvlNode) node.right).size;
        // The old root is recomputed first because it is now a child of the new root, whose height
        // depends on it.
        node.size = 1 + sizeLeftChildOfRoot + sizeRightChildOfRoot;
        int heightLeftChildOfRoot = (node.left == null) ? -1 : ((AvlNode) node.left).height;
        int heightRig = (node.right == null) ? -1 : ((AvlNode) node.right).height;
        node.height = Math.max(heightLeftChildOfRoot, heightRig) + 1;

        int heightLeftChildOfSubTree = (rootOfSubTree.left == null) ? -1 : ((AvlNode) rootOfSubTree.left).height;
        int heightRightChildOfSubTree = (rootOfSubTree.right == null) ? -1 : ((AvlNode) rootOfSubTree.right).height;
        rootOfSubTree.height = Math.max(heightLeftChildOfSubTree, heightRightChildOfSubTree) + 1;
        return rootOfSubTree;
    }

    /**
     * Performs a right rotation on 'node': its left child becomes the new root of the subtree,
     * which is returned.
     */
    public static AvlNode rotateRight(AvlNode node) {
        AvlNode rootOfSubTree = (AvlNode) node.left;
        AvlNode rightChildOfRoot = (AvlNode) rootOfSubTree.right;
        node.left = rightChildOfRoot;
        rootOfSubTree.right = node;
        // The new subtree root takes the old total before the demoted node is recomputed.
        rootOfSubTree.size = node.size;
        int sizeLeftChildOfSubTree = (rightChildOfRoot == null) ? 0 : rightChildOfRoot.size;
        int sizeRightChildOfSubTree = (node.right == null) ? 0 : ((AvlNode) node.right).size;
        node.size = 1 + sizeLeftChildOfSubTree + sizeRightChildOfSubTree;
        int heightLeftChildOfSubTree = (rightChildOfRoot == null) ? -1 : rightChildOfRoot.height;
        int heightRightChildOfSubTree = (node.right == null) ? -1 : ((AvlNode) node.right).height;
        // The demoted node must be updated before the new root reads its height.
        node.height = Math.max(heightLeftChildOfSubTree, heightRightChildOfSubTree) + 1;

        int heightLeftChildOfRoot = (rootOfSubTree.left == null) ? -1 : ((AvlNode) rootOfSubTree.left).height;
        int heightRightChildOfRoot = (rootOfSubTree.right == null) ? -1 : ((AvlNode) rootOfSubTree.right).height;
        rootOfSubTree.height = Math.max(heightLeftChildOfRoot, heightRightChildOfRoot) + 1;
        return rootOfSubTree;
    }

    /**
     * Returns the number of key-value pairs in this symbol table.
     */
    public final int size() {
        // The cached size makes this O(1).
        return root == null ? 0 : root.size;
    }

    /**
     * Does this symbol table contain the given key?
     */
    public final boolean containsKey(Comparable key) {
        // Stored values are never null, because put deletes on null, so a null get means the key
        // is absent.
        return !(this.get(key) == null);
    }

    /**
     * Returns the value associated with the given key in this symbol table; null if no such key
     * is present in the symbol table.
     */
    public final Object get(Comparable key) {
        if (key == null) throw new IllegalArgumentException("argument to get() is null");
        AvlNode x = findNode(root, key);
        if (x == null) return null;
        else return x.value;
    }

    /**
     * Iterates by recursion with depth O(log n). It returns null on a miss.
     */
    public static AvlNode findNode(AvlNode x, Comparable key) {
        if (x == null) return null;
        int cmp = key.compareTo(x.key);
        if (cmp < 0) return findNode((AvlNode) x.left, key);
        else if (cmp > 0) return findNode((AvlNode) x.right, key);
        else return x;
    }

    /**
     * Associates the value with the key; a null value removes the key from this symbol table
     * (if present).
     */
    public final void put(Comparable key, Object val) {
        if (key == null) throw new IllegalArgumentException("first argument to put() is null");
        if (val == null) {
            // delete expects the key to be present, so absent keys are filtered out here.
            if (!this.containsKey(key)) return;
            root = delete(root, key);
        } else root = insert(root, key, val);
    }

    /**
     * A duplicate key replaces the value without changing size or height, so that case returns
     * before the bookkeeping below.
     */
    public final AvlNode insert(AvlNode node, Comparable key, Object val) {
        if (node == null) {
            node = new AvlNode();
            node.tree = this;
            node.key = key;
            node.value = val;
            // A leaf has height 0. An empty child counts as -1, so balance stays consistent.
            node.size = 1;
            node.height = 0;
            return node;
        }

        int cmp = key.compareTo(node.key);
        if (cmp < 0) node.left = insert((AvlNode) node.left, key, val);
        else if (cmp > 0) node.right = insert((AvlNode) node.right, key, val);
        else {
            node.value = val;
            return node;
        }

        // Size and height must be refreshed before rebalance reads the balance factors.
        int sizeLeftNode = (node.left == null) ? 0 : ((AvlNode) node.left).size;
        int sizeRightNode = (node.right == null) ? 0 : ((AvlNode) node.right).size;
        node.size = 1 + sizeLeftNode + sizeRightNode;
        int heightLeftNode = (node.left == null) ? -1 : ((AvlNode) node.left).height;
        int heightRight = (node.right == null) ? -1 : ((AvlNode) node.right).height;
        node.height = Math.max(heightLeftNode, heightRight) + 1;
        node = rebalance(node);
        return node;
    }

    /**
     * Removes the node with the minimum key from the subtree rooted at x.
     */
    public static AvlNode removeMin(AvlNode x) {
        // The minimum has no left child, so its right subtree takes its place.
        if (x.left == null) return (AvlNode) x.right;
        x.left = removeMin((AvlNode) x.left);

        int sizeLeft = (x.left == null) ? 0 : ((AvlNode) x.left).size;
        int sizeRight = (x.right == null) ? 0 : ((AvlNode) x.right).size;
        x.size = 1 + sizeLeft + sizeRight;
        int heightLeft = (x.left == null) ? -1 : ((AvlNode) x.left).height;
        int heightRight = (x.right == null) ? -1 : ((AvlNode) x.right).height;
        x.height = Math.max(heightLeft, heightRight) + 1;
        x = rebalance(x);
        return x;
    }

    /**
     * Returns the node with the smallest key in the subtree rooted at x.
     */
    public static AvlNode minNode(AvlNode x) {
        // Expects a non-null x.
        if (x.left == null) return x;
        else return minNode((AvlNode) x.left);
    }

    /**
     * Removes the specified key and its associated value from the subtree
     * rooted at 'node'.
     *
     * @param node the subtree's root
     */
    public static AvlNode delete(AvlNode node, Comparable key) {
        // Expects the key to exist in this subtree. A null node here would throw.
        int cmp = key.compareTo(node.key);
        if (cmp < 0) {
            // Key lies in left subtree
            node.left = delete((AvlNode) node.left, key);
        } else if (cmp > 0) {
            // Key lies in right subtree
            node.right = delete((AvlNode) node.right, key);
        } else {
            // Remove current node
            if (node.left == null) {
                return (AvlNode) node.right;
            } else if (node.right == null) {
                return (AvlNode) node.left;
            } else {
                // Interior node with two children.
                // Replace 'node' with the smallest node in its right subtree
                AvlNode smallestNode = minNode((AvlNode) node.right);
                // removeMin runs before the successor's left is set, so the recursion sees the
                // original right subtree.
                smallestNode.right = removeMin((AvlNode) node.right);
                smallestNode.left = (AvlNode) node.left;
                node = smallestNode;
            }
        }

        // Sizes and heights are refreshed bottom-up along the path before each rebalance.
        int sizeLeftNode = (node.left == null) ? 0 : ((AvlNode) node.left).size;
        int sizeRightNode = (node.right == null) ? 0 : ((AvlNode) node.right).size;
        node.size = 1 + sizeLeftNode + sizeRightNode;
        int heightLeftNode = (node.left == null) ? -1 : ((AvlNode) node.left).height;
        int heightRightNode = (node.right == null) ? -1 : ((AvlNode) node.right).height;
        node.height = Math.max(heightLeftNode, heightRightNode) + 1;

        return rebalance(node);
    }

    /**
     * Returns the balance factor of this node
     */
    public static int balanceFactor(AvlNode node) {
        // Empty subtrees count as height -1. For example, a node with only a left leaf gives 0 -
        // (-1) = 1.
        int leftHeight = (node.left == null) ? -1 : ((AvlNode) node.left).height;
        int rightHeight = (node.right == null) ? -1 : ((AvlNode) node.right).height;
        return (leftHeight - rightHeight);
    }
}
