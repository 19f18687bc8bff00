// Stand-in for appcompat's AppCompatDelegateImpl as its night-mode managers see it (its mContext is package-private in appcompat).
package app.ui4;

import android.content.Context;

/** The delegate's context, which the night-mode receivers register with. */
public class DialogDelegate {
    public Context context;
}
