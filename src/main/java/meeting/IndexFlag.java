/*
 * Immutable pair of an index and a boolean, fixed at construction.
 */
package meeting;

public final class IndexFlag {
    public final boolean flag;
    public final int index;

    public IndexFlag(int index, boolean flag){
        this.index = index;
        this.flag = flag;
    }

}
