package com.microsoft.identity.common.java.storage;

import io.opentelemetry.context.Context;

import java.util.function.Function;

/**
 * Each instance captures two values and a selector, so one Function class can stand in for two
 * different calls.
 */
public final class a_2 implements Function
{

    /** Selects which wrapped call {@link #apply} performs. */
    public final int a;

    /** First value passed to the wrapped call. */
    public final Object b;

    /** Second value passed to the wrapped call. */
    public final Object c;

    /**
     * Create a new {@link a_2} instance
     *
     * @param b The value of the {@link #b} field.
     * @param a The value of the {@link #a} field.
     * @param c The value of the {@link #c} field.
     */
    public a_2(final Object b, final int a, final Object c)
    {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final Object apply(final Object input)
    {
        // Any selector other than 0 takes the default branch, so the casts there fail at run time
        // if b and c do not hold a Context and a Function.
        switch (this.a) {
        case 0:
            // Casts are unchecked until apply runs; building an instance with the wrong field
            // types only fails here.
            return StringSeparatedMultiTypeNameValueStorage.a((StringSeparatedMultiTypeNameValueStorage)this.b, (String)this.c, (String)input);
        default:
            return ((Context)this.b).wrapFunction((Function)this.c).apply(input);
        }
    }
}
