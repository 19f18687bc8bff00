/*
 * Wraps one nullable string as an optional API option whose equality and hash depend only on that
 * string, so EMPTY, which holds null, equals any other StringKey built from null.
 */
package app.logging;

import java.util.Arrays;

import com.google.android.gms.common.api.Api;

public final class StringKey implements Api.ApiOptions.Optional {
  public static final StringKey EMPTY = new StringKey((String) null);

  public final String value;

  public StringKey(String value) {
    this.value = value;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof StringKey)) {
      return false;
    }
    return java.util.Objects.equals(this.value, ((StringKey) obj).value);
  }

  @Override
  public final int hashCode() {
    return Arrays.hashCode(new Object[]{this.value});
  }
}
