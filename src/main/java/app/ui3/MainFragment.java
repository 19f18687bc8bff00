/*
 * Each time its view is created, asks the host LinphoneActivity to refresh its toolbar and then
 * inflates a fixed layout without attaching it; any other host type fails the cast.
 */
package app.ui3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.linphone.LinphoneActivity;

public class MainFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((LinphoneActivity) getActivity()).refreshToolbar();
        return inflater.inflate(2131558520, container, false);
    }
}
