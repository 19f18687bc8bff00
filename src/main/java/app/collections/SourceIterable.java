package app.collections;

import app.util.Block;
import app.util.CallIdMapper;
import app.util.Sequence;
import app.util.SequenceIterator;

import java.util.Iterator;

/**
 * kind 0 wraps an Iterable, 1 a Block run as a sequence, anything else an Iterator.
 */
public final class SourceIterable implements Sequence {
    public final int kind;
    public final Object source;

    public SourceIterable(int i10, Object obj) {
        this.kind = i10;
        this.source = obj;
    }

    @Override // app.util.Sequence
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                return ((Iterable) this.source).iterator();
            case 1:
                Block block = (Block) this.source;
                CallIdMapper.checkParameterNotNull(block, "block");
                SequenceIterator sequenceIterator = new SequenceIterator();
                sequenceIterator.nextStep = CallIdMapper.createContinuation(sequenceIterator, sequenceIterator, block);
                return sequenceIterator;
            // The same iterator is handed back each call, so this source can be walked only once.
            default:
                return (Iterator) this.source;
        }
    }
}
