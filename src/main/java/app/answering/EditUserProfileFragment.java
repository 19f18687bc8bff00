/*
 * Edits the signed-in user's profile in a bottom sheet. onCreateView fills the form fields from
 * UserSession, loads the avatar or a placeholder, and builds a coloured title line shown only when
 * isGravitarEnabled is true. The fragment also serves as ResultCallback, SuccessListener and
 * ErrorListener. onSuccess and onError only log, while onComplete copies the edited text back into
 * UserSession, so it must come after onCreateView has set the field references. A window-focus
 * listener is added at the end of onCreateView and removed on pause, dismiss and destroy.
 */
package app.answering;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import addparticipants.BottomSheetShowListener;
import addparticipants.ImageLoadListener;
import addparticipants.WindowFocusLogger;

import app.logging.AppUtils;
import app.callhistory.UserSession;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.ImageLoadRequest;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;

import de.hdodenhof.circleimageview.CircleImageView;

import org.linphone.LinphoneService;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class EditUserProfileFragment extends BottomSheetDialogFragment implements ResultCallback, SuccessListener, ErrorListener {

    public View rootView;
    public CircleImageView avatarImage;
    /**
     * Kept as fields because onComplete reads their text after the view is built; usernameField is
     * local, so the username is shown but never written back.
     */
    public EditText firstNameField, lastNameField, extensionField, phoneField;
    /**
     * The same instance is added in onCreateView and removed in the three teardown methods.
     */
    public final WindowFocusLogger focusListener = new WindowFocusLogger(5);
    public static final int ZERO = 0;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog bottomSheetDialog = super.onCreateDialog(savedInstanceState);
        bottomSheetDialog.setOnShowListener(new BottomSheetShowListener(this, 5));
        return bottomSheetDialog;
    }
    /*
        FOR LINPHONE UPDATE
     */

    @Override
    public void onDestroy() {
        // The try covers a null rootView when no view was created, and an observer that is no
        // longer alive; either would make removal throw.
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reports focus lost before the dismiss is handled, then forwards the dismiss to the host
        // activity when it listens for dismissals.
        LinphoneService.onWindowFocusChanged(false);
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Both the shared menu and its search item are checked for null before the search view is
        // collapsed, so this step is skipped when the tab has no menu yet.
        if (TabFragment.menu != null && TabFragment.menu.findItem(R.id.item_search) != null) {
            TabFragment.menu.findItem(R.id.item_search).collapseActionView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_profile_edit, container, false);

        // This makes it possible to clear the focus from the EditText and hide the keyboard
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        /*
            USER INFO
         */

        firstNameField = rootView.findViewById(R.id.user_profile_first_name);
        lastNameField = rootView.findViewById(R.id.user_profile_last_name);
        extensionField = rootView.findViewById(R.id.user_profile_extension);
        EditText usernameField = rootView.findViewById(R.id.user_profile_username);
        phoneField = rootView.findViewById(R.id.user_profile_phone);
        avatarImage = rootView.findViewById(R.id.user_profile_photo);
        TextView title = rootView.findViewById(R.id.txt_title);
        TextView subtitle = rootView.findViewById(R.id.txt_subtitle);

        firstNameField.setText(UserSession.getFirstName());
        lastNameField.setText(UserSession.getLastName());
        usernameField.setText(UserSession.getSubscriberUser());
        // extensionField is filled from getMessage and phoneField from email; onComplete writes
        // them back to those same two session fields.
        extensionField.setText(UserSession.getMessage());
        if (UserSession.instance.email != null) {
            phoneField.setText(UserSession.instance.email);
        }

        // Three outcomes: a non-empty avatar URL with isGravitarEnabled true loads from the URL; a
        // null or empty URL, or the setting turned off, shows the ic_person placeholder.
        if (UserSession.instance.getAvatarUrl() != null && !UserSession.instance.getAvatarUrl().equals("")) {

            if (AppUtils.isGravitarEnabled(getContext())) {
                // The request bundles the URL, the ic_person drawable, an ImageLoadListener made
                // with this fragment and the target view before AppUtils.loadImage is called.
                ImageLoadRequest imageLoadRequest = new ImageLoadRequest(getContext());
                imageLoadRequest.path = UserSession.instance.getAvatarUrl();
                imageLoadRequest.height = R.drawable.ic_person;
                imageLoadRequest.errorImage = new ImageLoadListener(1, this);
                imageLoadRequest.target = avatarImage;
                AppUtils.loadImage(imageLoadRequest);
            } else {
                avatarImage.setImageResource(R.drawable.ic_person);
            }

        } else {
            avatarImage.setImageResource(R.drawable.ic_person);
        }

        /*
            SECTION TITLE
         */

        if (!AppUtils.isGravitarEnabled(getContext())) {
            subtitle.setVisibility(View.GONE);
        }

        // Tapping the subtitle opens the Gravatar site, where the profile photo is set up.
        subtitle.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://gravatar.com"))));

        // Built as secondString plus a space, then firstString, then a space plus thirdString; the
        // middle piece gets the primary colour and the two outer pieces get grey spans.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String firstString = getResources().getString(R.string.txt_set_up);
        String secondString = getResources().getString(R.string.txt_graver);
        String thirdString = getResources().getString(R.string.txt_graver_end);

        SpannableString graver = new SpannableString(firstString);
        ForegroundColorSpan foregroundColorSpanGraver = new ForegroundColorSpan(getResources().getColor(R.color.primary_p2, getContext().getTheme()));
        graver.setSpan(foregroundColorSpanGraver, 0, firstString.length(), 0);

        SpannableString graverFront = new SpannableString(secondString + " ");
        ForegroundColorSpan foregroundColorSpanGraverFront = new ForegroundColorSpan(getResources().getColor(R.color.grey_g3, getContext().getTheme()));
        // The end is length + 1 so the span also covers the space appended after secondString.
        graverFront.setSpan(foregroundColorSpanGraverFront, 0, secondString.length() + 1, 0);

        SpannableString graverEnd = new SpannableString(" " + thirdString);
        ForegroundColorSpan foregroundColorSpanGraverEnd = new ForegroundColorSpan(getResources().getColor(R.color.grey_g3, getContext().getTheme()));
        graverEnd.setSpan(foregroundColorSpanGraverEnd, 0, thirdString.length(), 0);

        spannableStringBuilder.append(graverFront);
        spannableStringBuilder.append(graver);
        spannableStringBuilder.append(graverEnd);

        title.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

        // Same check as for the subtitle, so with the setting off both lines of this section are
        // hidden while the avatar shows the placeholder.
        if (!AppUtils.isGravitarEnabled(getContext())) {
            title.setVisibility(View.GONE);
        }

        /*
            TOOLBAR
        */

        Toolbar cab = rootView.findViewById(R.id.toolbar);

        // Added cab close icon and title
        cab.setNavigationIcon(R.drawable.ic_back);
        cab.setNavigationOnClickListener((view) -> {
            dismiss();
        });

        // Added menu
        cab.setTitle(getString(R.string.txt_edit_profile));
        // Inflate the menu for the custom toolbar
        cab.inflateMenu(R.menu.update_contact);
        // When an option is selected in the custom toolbar
        cab.setOnMenuItemClickListener(new com.google.firebase.messaging.r_2(10, this));

        /*
            FOR LINPHONE UPDATE
         */

        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);

        return rootView;
    }

    // Volley error listener for SubscriberUpdate
    @Override
    public void onSuccess(VolleyError error, int identifier, Object results) {
        // Logs the full network response with its headers when there is one, otherwise only the
        // error message; a null error, or one with neither, logs nothing.
        if (error != null && error.networkResponse != null && error.networkResponse.headers != null) {
            Log.e("Volley Error Update Subscriber", error.networkResponse.toString() + " " + error.networkResponse.headers);
        } else if (error != null && error.getMessage() != null) {
            AppUtils.logErrorDetail("Volley Error Update Subscriber", error.getMessage());
        }
    }

    /**
     * statusCode is an int, so it is joined to the headers text with no separator; for example 404
     * and {k=v} log as 404{k=v}.
     */
    @Override
    public void onError(NetworkResponse response, int identifier) {
        // Throws if response or its headers are null.
        AppUtils.logDebugDetail("Volley response code update subscriber", response.statusCode + response.headers.toString());
    }

    @Override
    public void onComplete(int identifier, Object result, String stringResult) {
        AppUtils.logDebugDetail("EditUserProfileFragment", "Volley update successful");
        // The session's copy of the subscriber, which the form is filled from, holds what was saved.
        UserSession.instance.firstName = firstNameField.getText().toString();
        UserSession.instance.lastName = lastNameField.getText().toString();
        UserSession.instance.message = extensionField.getText().toString();
        UserSession.instance.email = phoneField.getText().toString();
    }
}
