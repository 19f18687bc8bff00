/*
 * Tests elements by kind: 0 keeps non-null strings, 1 keeps non-empty strings, and any other kind
 * keeps hunt group entries.
 */
package app.chat.tasks;

import app.callcenter.model.HuntGroupEntry;

import java.util.Objects;
import java.util.function.Predicate;

public final class MessagePredicate implements Predicate {
    public final int kind;

    public MessagePredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object obj) {
        switch (kind) {
            case 0:
                return Objects.nonNull((String) obj);

            case 1:
                // A null string throws here, so kind 0 must run first when nulls can occur.
                return (!((String) obj).isEmpty());

            default:
                // Passes only when valid is exactly 0.
                return ((HuntGroupEntry) obj).valid == 0;
        }
    }

}
