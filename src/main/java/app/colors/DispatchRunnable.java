/*
 * Runs one deferred action, chosen by kind, on target with an int value. kind 0 hands the value to
 * a ColorConversions, and kind 1 passes it with the view from a SideSheetBehavior when that view
 * is not null. Any other kind uses the value as a key into an OtpKeyListener's collected input
 * and, if text was collected, finishes the OtpActivity with it. All fields are final, so an
 * instance repeats the same action each time it runs.
 */
package app.colors;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.yubico.yubikit.android.ui.OtpActivity;

import otp.OtpKeyListener;

public final class DispatchRunnable implements Runnable{
   public final int kind;
   public final Object target;
   public final int value;

   public DispatchRunnable(int value, int kind, Object target) {
      this.kind = kind;
      this.target = target;
      this.value = value;
   }

   @Override
   public final void run() {
      int kind = this.kind;
      int value = this.value;
      Object target = this.target;
      switch (kind) {
         case 0:
            ColorConversions colorConversions = (ColorConversions) target;
            colorConversions.handleValue(value);
            return;
         case 1:
            SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) target;
            // The object from p.get() may be null, in which case z is not called.
            View view = (View) sideSheetBehavior.p.get();
            if (view != null) {
               sideSheetBehavior.z(view, value, false);
            }
            return;
         default:
            OtpKeyListener listener = (OtpKeyListener) target;
            SparseArray<StringBuilder> keys = listener.keys;
            // The fallback StringBuilder is not stored, so an unknown key gives an empty builder
            // and nothing happens.
            StringBuilder sb = (StringBuilder)keys.get(value, new StringBuilder());
            if(sb.length()>0){
               String test = sb.toString();
               com.google.firebase.messaging.r_2 callback = listener.callback;
               callback.getClass();
               // -1 is RESULT_OK; the collected text goes back to the caller under the extra name
               // otp.
               Intent intent = new Intent();
               intent.putExtra("otp", test);
               ((OtpActivity) callback.d).setResult(-1, intent);
               ((OtpActivity) callback.d).finish();
               // The entry is removed only after a result is sent, so empty input leaves the map
               // unchanged.
               keys.delete(value);
            }
      }
   }
}
