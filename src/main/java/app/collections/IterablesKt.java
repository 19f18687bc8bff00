package app.collections;

import app.util.CallIdMapper;

import java.util.Collection;

public abstract class IterablesKt extends CallIdMapper {
    /**
     * Non-collections return 10 as a sizing guess, not a count.
     */
    public static int collectionSizeOrDefault(Iterable iterable) {
        CallIdMapper.checkParameterNotNull(iterable, "<this>");
        if (iterable instanceof Collection) {
            return ((Collection) iterable).size();
        }
        return 10;
    }
}
