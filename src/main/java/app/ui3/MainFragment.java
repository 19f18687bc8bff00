package app.ui3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.E_2;

import org.linphone.LinphoneActivity;

public class MainFragment extends E_2 {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((LinphoneActivity) getActivity()).b0();
        return inflater.inflate(2131558520, container, false);
    }
}
