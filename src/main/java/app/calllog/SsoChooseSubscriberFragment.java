/*
 * Shows the accounts passed in the "Subscribers" argument as one main-row account plus a
 * RecyclerView of the rest. onCreateView parses the JSON, stores it in the fragment-scoped
 * CallDataViewModel and calls loadSubscribers. loadSubscribers picks the account whose
 * subscriber_login matches the stored loaded user id, fills the main row, and writes the chosen
 * account and the remaining list into the view model. onResume copies those values, along with
 * callActive and callCount, back into the fragment's fields.
 */
package app.calllog;

import app.adapters.SubscriberSelectListener;
import app.adapters.SubscriberAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callhistory.UserSession;
import androidx.lifecycle.ViewModelProvider;
import app.logging.AppUtils;
import app.util.CallIdMapper;
import app.viewmodel.CallDataViewModel;

import com.lanralin.snapmobileandroid.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SsoChooseSubscriberFragment extends Fragment implements SubscriberSelectListener  {

    public String token;
    public CallDataViewModel viewModel;
    private JSONArray subscriberArray = new JSONArray();
    /**
     * Holds JSONObject entries for every account except the main-row one; loadSubscribers empties
     * and refills this same object, which is the list handed to the adapter.
     */
    public ArrayList subscribers = new ArrayList();
    public JSONObject subscribersJson;
    public JSONObject selectedSubscriber;
    public RecyclerView recyclerView;
    public TextView loginView;
    public RelativeLayout container;
    public ProgressBar progressBar;
    public ImageView avatarView;
    public boolean isGoogle = false;
    public TextView nameView;
    public TextView initialsView;
    public RadioButton displayOrderCheckBox;
    public int selectedIndex = 0;
    public boolean checked = true;
    public SharedPreferences prefs;
    public SubscriberAdapter adapter;


    public SsoChooseSubscriberFragment(){
        ;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sso_choose_subscriber, container, false);

        // getArguments() must be non-null here, carrying "isGoogle", "token" and "Subscribers".
        isGoogle = getArguments().getBoolean("isGoogle");
        token = getArguments().getString("token");

        // Scoped to this fragment, so the values loadSubscribers writes are the ones onResume
        // reads back.
        viewModel = (CallDataViewModel) new ViewModelProvider(this).get(CallDataViewModel.class);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        View mainRow = view.findViewById(R.id.main_row);
        nameView = mainRow.findViewById(R.id.name_text);
        loginView = mainRow.findViewById(R.id.user_text);
        initialsView = mainRow.findViewById(R.id.initials_text);
        displayOrderCheckBox = mainRow.findViewById(R.id.display_order_cb);

        this.container = view.findViewById(2131362724);
        progressBar = view.findViewById(R.id.pleaseWaitLayerProgressBar);
        avatarView = view.findViewById(R.id.logo_image_view);

        TextView subscriberListBack = view.findViewById(R.id.lgn_header_txt);
        Button continueToSubAcc = view.findViewById(R.id.continue_button);
        TextView useAnotherAcc = view.findViewById(R.id.use_another_link);

        // The initial state is set before the listener is attached, so this call does not reach
        // CheckedChangeListener.
        displayOrderCheckBox.setChecked(checked);

        displayOrderCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(0, this));

        subscriberListBack.setOnClickListener(new NavigationClickListener(this, 0));
        continueToSubAcc.setOnClickListener(new NavigationClickListener(this, 1));
        useAnotherAcc.setOnClickListener(new NavigationClickListener(this, 2));

        // If "Subscribers" is missing or not valid JSON, the exception is printed and the view is
        // returned with no adapter on the list.
        try {

            String subString = getArguments().getString("Subscribers");
            subscribersJson = new JSONObject(subString);


            AppUtils.logDebugDetail("SSOChooseSubscriber", "Subscriber list: " + subscribersJson.toString());

            if(viewModel != null)
            {
                // Stored here so that onResume can restore subscribersJson from callInfo.
                viewModel.callInfo = subscribersJson;
            }

            loadSubscribers();

            adapter = new SubscriberAdapter(subscribers, this);
            recyclerView.setAdapter(adapter);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return view;
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (viewModel != null) {

            // loadSubscribers left the chosen account in callSettings and the remaining list in
            // callHistory; callActive and callCount are read as they are.
            subscribers = viewModel.callHistory;
            checked = viewModel.callActive;
            selectedIndex = viewModel.callCount;
            selectedSubscriber = viewModel.callSettings;
            subscribersJson = viewModel.callInfo;

            // If callHistory is null, the size call throws and is only printed; an empty list
            // hides the RecyclerView, leaving just the main row.
            try {
                int size = subscribers.size();
                if(size == 0)
                {
                    recyclerView.setVisibility(View.INVISIBLE);
                }
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Splits at the first space only, so "Mary Ann Lee" gives first "Mary" and last "Ann Lee",
     * hence "MA", or "AM" when MOBILE_REVERSE_NAME_DISPLAY_ORDER is true. A leading space leaves
     * first empty, so " Lee" gives "L"; an empty name gives "". name must not be null.
     */
    public String initialsOf(String name) {

        // a name without a space is taken as a first name only
        int space = name.indexOf(" ");
        String first = space >= 0 ? name.substring(0, space) : name;
        String last = space >= 0 ? name.substring(space + 1) : "";
        String initials = "";
        if(UserSession.getUiConfigBoolean(getContext(), "MOBILE_REVERSE_NAME_DISPLAY_ORDER", false)){
            if (!"".equals(last)) {
                initials += last.substring(0, 1);
            }
            if (!"".equals(first)) {
                initials += first.substring(0, 1);
            }
        }else {
            if (!"".equals(first)) {
                initials += first.substring(0, 1);
            }
            if (!"".equals(last)) {
                initials += last.substring(0, 1);
            }
        }
        return initials;
    }

    /**
     * Reads the unfiltered "subscribers" array, so position 0 is the first account as received.
     * Any failure, such as no JSON yet, a missing key or a position out of range, is printed and
     * null is returned.
     */
    public JSONObject getSubscriber(int position){

        JSONObject subscriber = null;

        try {
            JSONArray subscribers = subscribersJson.getJSONArray("subscribers");
            subscriber = subscribers.getJSONObject(position);
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return subscriber;
    }

    /**
     * Splits the accounts into the one matching the stored loaded user id, which goes in the main
     * row, and all the others, which go in the list. If several accounts match, the last one wins.
     * Each call empties the existing list before filling it again.
     */
    public void loadSubscribers(){

        selectedSubscriber = null;
        String loadedLogin = "";

        try {

            // Loaded once from the app's private preference file and kept for later calls.
            if (prefs == null) {
                prefs = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            }

            loadedLogin = CallIdMapper.getString(prefs, getString(R.string.loaded_user_id), "");

            subscribers.clear();

            if(subscribersJson != null) {
                for (int i = 0; i < subscribersJson.getJSONArray("subscribers").length(); i++) {
                    // An entry without "subscriber_login" throws here, ending the load in the
                    // catch with the list only partly filled.
                    String subscriberLogin = subscribersJson.getJSONArray("subscribers").getJSONObject(i).getString("subscriber_login");
                    if(loadedLogin.equals(subscriberLogin))
                    {
                        selectedSubscriber = subscribersJson.getJSONArray("subscribers").getJSONObject(i);
                    }
                    else
                    {
                        subscribers.add(subscribersJson.getJSONArray("subscribers").getJSONObject(i));
                    }
                }
            }

            // With no match, the first account received takes the main row. The remove works
            // because getSubscriber returns the same JSONObject instance the loop added: accounts
            // A, B, C with no match leave A in the main row and B, C in the list. With no accounts
            // at all, both calls yield null and the name lookup below throws into the catch.
            if(selectedSubscriber == null) {
                subscribers.remove(getSubscriber(0));
                selectedSubscriber = getSubscriber(0);
            }

            // A missing "name" or "subscriber_login" stops the method here, before the view model
            // is updated.
            nameView.setText(selectedSubscriber.getString("name"));
            loginView.setText(selectedSubscriber.getString("subscriber_login"));
            initialsView.setText(initialsOf(selectedSubscriber.getString("name")));

            int size = subscribers.size();
            if(size == 0)
            {
                recyclerView.setVisibility(View.INVISIBLE);
            }

            if(viewModel != null)
            {
                viewModel.callSettings = selectedSubscriber;
                viewModel.callHistory = subscribers;
            }


        }catch(Exception ex){
            ex.printStackTrace();

        }
    }



}
