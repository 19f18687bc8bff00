/*
 * Plain holder for call data and counters; nothing here fills, updates or guards these fields.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import org.json.JSONObject;

public final class CallDataViewModel extends ViewModel {

    public JSONObject callSettings;
    public JSONObject callInfo;
    public ArrayList callHistory = new ArrayList<>();
    public boolean callActive;
    public int callCount;

}
