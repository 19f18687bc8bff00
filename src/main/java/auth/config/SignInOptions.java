/*
 * An immutable option value holding an enabled flag and an account name, taken from a ValuePair's
 * first and second elements. equals and hashCode cover both fields together with a constant null
 * slot. DEFAULT is built once from a fixed ValuePair.
 */
package auth.config;

import values.ValuePair;

import java.util.Arrays;

public class SignInOptions implements options.ApiOptions {
    public final boolean enabled;
    public static final SignInOptions DEFAULT;
    public final String accountName;

    public SignInOptions(ValuePair params) {
        // params.first must be a non-null Boolean; null fails on unboxing and any other type fails
        // the cast.
        this.enabled = (Boolean) params.first;
        this.accountName = (String) params.second;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof SignInOptions)) return false;
        SignInOptions that = (SignInOptions) other;
        that.getClass();
        return com.bumptech.glide.c_2.k(null, null) && this.enabled == that.enabled && com.bumptech.glide.c_2.k(this.accountName, that.accountName);
    }

    @Override
    public final int hashCode() {
        // The fields are hashed in the same order and with the same null slot that equals
        // compares, so equal options get equal hashes.
        return Arrays.hashCode(new Object[]{null, Boolean.valueOf(this.enabled), this.accountName});
    }

    static {
        ValuePair params = new ValuePair(15, (Object) null);
        DEFAULT = new SignInOptions(params);
    }
}
