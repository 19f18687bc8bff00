/*
 * Checks AvlTree as a key-value index: putting a key again replaces its value, a null value
 * removes the key, and sequential inserts and removals keep the tree height-balanced with sizes
 * that agree.
 */
package com.lanralin.snapmobileandroid.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvlTreeTest {

    @Test
    public void looksUpContactsByNumberAndReplacesDuplicates() {
        AvlTree index = new AvlTree();
        index.put("5551002", "Bob");
        index.put("5551001", "Ann");
        index.put("5551003", "Cid");
        index.put("5551001", "Ann Lee");
        // The fourth put reuses key 5551001, so only three entries exist.
        assertEquals(3, index.size());
        assertEquals("Ann Lee", index.get("5551001"));
        assertEquals("Cid", index.get("5551003"));
        assertNull(index.get("5550000"));
    }

    @Test
    public void nullValueRemovesTheKeyAndKeepsTheOthers() {
        AvlTree index = new AvlTree();
        for (int i = 1; i <= 15; i++) {
            index.put(i, "v" + i);
        }
        // 8 is the root with two children: its successor takes its place.
        index.put(8, null);
        // Removing a key that is absent changes nothing, so 15 minus 8 alone leaves 14.
        index.put(99, null);
        assertEquals(14, index.size());
        assertFalse(index.containsKey(8));
        for (int i = 1; i <= 15; i++) {
            if (i != 8) {
                assertEquals("v" + i, index.get(i));
            }
        }
    }

    @Test
    public void staysBalancedWhenKeysArriveInOrder() {
        AvlTree index = new AvlTree();
        // Keys arriving in ascending order are the case that would make an unbalanced tree a list
        // of height 1023.
        for (int i = 0; i < 1023; i++) {
            index.put(i, i);
        }
        // A perfectly filled tree of 1023 nodes has height 9; AVL allows at most 1.44 log2(n).
        assertTrue(index.root.height <= 14);
        // Removes the even keys 0 to 998, which is 500 keys, leaving 1023 - 500 = 523.
        for (int i = 0; i < 1000; i += 2) {
            index.put(i, null);
        }
        assertEquals(523, index.size());
        // The root's subtree size must agree with the tree's count after all the rotations.
        assertEquals(523, index.root.size);
        assertTrue(Math.abs(AvlTree.balanceFactor(index.root)) <= 1);
        // 1.44 times log2(523), which is about 9.03, gives about 13.
        assertTrue(index.root.height <= 13);
    }
}
