/*
 * Requests a queue's agents from the API in pages of 20 and republishes the whole set, grouped for
 * display, after each reply. loadAgents builds the request and advances the page counter.
 * onComplete parses the JSON array reply, appends it to loadedAgents and calls publishAgents,
 * which labels each agent from its device contact's presence alias and posts the sorted list and
 * the available count to the two LiveData fields. onSuccess and onError only log. The first-page
 * flag and page counter are shared between a request and its reply.
 */
package app.presence;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import app.callcenter.model.HuntGroupEntry;
import app.callhistory.Contact;
import app.callhistory.UserSession;
import app.contactcenter.ContactCenterFragment;

import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Loads the agents of one queue (type 4), sorted into on call, idle, offline and logged out
 * groups, and counts the available ones.
 */
public final class QueueAgentsHelper implements ResultCallback, SuccessListener, ErrorListener
{
  public static QueueAgentsHelper instance;
  public int type;
  /**
   * Pages requested since the last first-page load; the next non-first request starts at pageIndex
   * × 20.
   */
  public int pageIndex;
  /**
   * Written by every loadAgents call and read when a reply arrives, to decide whether earlier
   * agents are kept.
   */
  public boolean firstPage;
  public Object agentsLiveData;
  public Object numOfAgentsLiveData;
  // agents parsed so far, without group header rows
  private ArrayList<HuntGroupEntry> loadedAgents = new ArrayList<>();

  public QueueAgentsHelper()
  {
    type = 4;
    pageIndex = 0;
    firstPage = true;
    agentsLiveData = new MutableLiveData();
    numOfAgentsLiveData = new MutableLiveData();
  }

  // loads one page of agents for the given queue
  public final void loadAgents(Context mContext, String queueName, boolean firstPage)
  {
    HashMap<String, String> paramMap = new HashMap<>();
    this.firstPage = firstPage;

    paramMap.put("object", "agent");
    paramMap.put("action", "read");
    paramMap.put("user", UserSession.getSubscriberUser());
    paramMap.put("domain", UserSession.getDomain());
    paramMap.put("queue_name", queueName);
    paramMap.put("format", "json");
    paramMap.put("limit", String.valueOf(20));
    // Example: a first-page call sends offset 0 and leaves pageIndex at 1; the next two calls send
    // offsets 20 and 40, leaving pageIndex at 3.
    if (!this.firstPage)
    {
      paramMap.put("offset", String.valueOf(pageIndex * 20));
    }
    else
    {
      pageIndex = 0;
      paramMap.put("offset", String.valueOf(0));
    }
    pageIndex++;
    // Send HTTP request
    VolleyUtility.sendRequestWithRetry(mContext, UserSession.instance.apiBaseUrl, paramMap, this, this,
        this, 0, null);
  }

  /*
    processes response from the server and extracts agents and sorts agents out by
    On call - Idle - Offline - Logged out
   */
  @Override
  public final void onComplete(int result, Object extra, String response)
  {
    // Any nonzero result or null response is ignored, leaving the published lists as they were.
    if ((response != null) && (result == 0))
    {
      Log.d("QueueAgentsHelper", "processAgentsForQueue: response: " + response);
      try
      {
        // The reply must be a JSON array of agent objects; a parse failure falls to the catch
        // below, which only prints the stack trace, so nothing is published.
        JSONArray agentsArray = new JSONArray(response);
        Log.d("QueueAgentsHelper", "processAgentsForQueue: Num of agents from the response: " + agentsArray.length());

        ArrayList<HuntGroupEntry> agentsList = new ArrayList<>();
        // Later pages append to the agents already loaded, so the full list is rebuilt and
        // re-sorted each time.
        if (!firstPage && ((MutableLiveData) agentsLiveData).getValue() != null)
        {
          agentsList.addAll(loadedAgents);
        }
        for (int index = 0; index < agentsArray.length(); index++)
        {
          HuntGroupEntry parsedAgent = HuntGroupEntry.fromJson(agentsArray.getJSONObject(index));
          if (parsedAgent != null) agentsList.add(parsedAgent);
          else
          {
            Log.d("QueueAgentsHelper", "processAgentsForQueue: Agent was null after parse");
          }
        }
        // Kept so the next page can be appended to the full set; the agent objects are shared, so
        // their labels are recomputed on each publish.
        loadedAgents = new ArrayList<>(agentsList);
        publishAgents(agentsList);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Despite its name, this receives request failures; it logs the headers, or failing that the
   * message, only when the error carries a network response.
   */
  @Override
  public final void onSuccess(VolleyError error, int responseCode, Object payload)
  {
    Log.d("QueueAgentsHelper", "processVolleyFailure: QueueAgentsHelper error");
    if ((error == null) || (error.networkResponse == null)) return;

    Map mhashMap = error.networkResponse.headers;
    if (mhashMap != null)
    {
      Log.e("QueueAgentsHelper", "Volley Error QueueAgentsHelper " + error.getMessage() + " " + mhashMap.toString());
    }
    else if (error.getMessage() != null)
    {
      Log.e("QueueAgentsHelper", "Volley error MyStatsHelper " + error.getMessage());
    }
  }

  @Override
  public final void onError(NetworkResponse result, int responseCode)
  {
    Log.d("QueueAgentsHelper", "Volley response QueueAgentsHelper " + result.statusCode + result.headers.toString());
  }

  /**
   * Groups agents for display and counts the available ones; MutableLiveData.setValue at the end
   * must run on the main thread. Example: A immediate and inuse, B immediate with no contact, C
   * not immediate, available and open, D not immediate, available and inactive give ON CALL, A,
   * IDLE, B, C with a count of 3; D is left out.
   */
  public final void publishAgents(ArrayList<HuntGroupEntry> agentsList)
  {
    final ArrayList<HuntGroupEntry> idleAgentsList = new ArrayList<>();
    final ArrayList<HuntGroupEntry> onCallAgentsList = new ArrayList<>();
    final ArrayList<HuntGroupEntry> loggedOutAgentsList = new ArrayList<>();
    final ArrayList<HuntGroupEntry> offlineAgentsList = new ArrayList<>();
    int numOfAgents = 0;

    for (HuntGroupEntry agent : agentsList)
    {
      // Presence comes from the alias of the contact found for the agent's device; with no contact
      // or alias the status is the empty string.
      Contact contact = ContactUtility.findContact(agent.device);
      String status = "";
      if (contact != null && contact.alias != null)
      {
        status = contact.alias;
      }

      // Agents with the immediate entry option are always listed and counted; any status other
      // than the four named ones shows them as Idle.
      if (agent.entryOption.equalsIgnoreCase("immediate"))
      {
        switch (status)
        {
          case "open":
            agent.huntgroupDomain = "Idle";
            // Each group gets its header row just before its first agent, so empty groups have no
            // header.
            if (idleAgentsList.isEmpty()) idleAgentsList.add(new HuntGroupEntry("IDLE"));
            idleAgentsList.add(agent);
            break;
          case "alerting":
            agent.huntgroupDomain = "Ringing";
            if (idleAgentsList.isEmpty()) idleAgentsList.add(new HuntGroupEntry("IDLE"));
            idleAgentsList.add(agent);
            break;
          case "inuse":
            agent.huntgroupDomain = "On call";
            if (onCallAgentsList.isEmpty()) onCallAgentsList.add(new HuntGroupEntry("ON CALL"));
            onCallAgentsList.add(agent);
            break;
          case "inactive":
            agent.huntgroupDomain = "Offline";
            if (offlineAgentsList.isEmpty()) offlineAgentsList.add(new HuntGroupEntry("OFFLINE"));
            offlineAgentsList.add(agent);
            break;
          default:
            agent.huntgroupDomain = "Idle"; //fallback status - make agent visible as IDLE
            if (idleAgentsList.isEmpty()) idleAgentsList.add(new HuntGroupEntry("IDLE"));
            idleAgentsList.add(agent);
            break;
        }
        numOfAgents++;
      }
      else
      {
        // agents that are not available are listed but not counted
        if (!agent.entryStatus.equalsIgnoreCase("available"))
        {
          // Unavailable agents are placed only for open, alerting and inuse; any other status,
          // including the empty one, leaves them out of the list.
          switch (status)
          {
            case "open":
              if (agent.subPortalStatus != null)
              {
                String subportalStatus = agent.subPortalStatus;
                // A sub-portal status known to the contact center fragment puts the agent under
                // OFFLINE with that label; no fragment instance or an unknown status means Logged
                // Out.
                if (ContactCenterFragment.getInstance() != null && ContactCenterFragment.getInstance().isKnownStatus(subportalStatus))
                {
                  agent.huntgroupDomain = subportalStatus;
                  if (offlineAgentsList.isEmpty()) offlineAgentsList.add(new HuntGroupEntry("OFFLINE"));
                  offlineAgentsList.add(agent);
                }
                else
                {
                  agent.huntgroupDomain = "Logged Out";
                  if (loggedOutAgentsList.isEmpty()) loggedOutAgentsList.add(new HuntGroupEntry("LOGGED OUT"));
                  loggedOutAgentsList.add(agent);
                }
              }
              else
              {
                agent.huntgroupDomain = "Logged Out";
                if (loggedOutAgentsList.isEmpty()) loggedOutAgentsList.add(new HuntGroupEntry("LOGGED OUT"));
                loggedOutAgentsList.add(agent);
              }
              break;
            case "alerting":
              agent.huntgroupDomain = "Ringing";
              if (idleAgentsList.isEmpty()) idleAgentsList.add(new HuntGroupEntry("IDLE"));
              idleAgentsList.add(agent);
              break;
            case "inuse":
              agent.huntgroupDomain = "On call";
              if (onCallAgentsList.isEmpty()) onCallAgentsList.add(new HuntGroupEntry("ON CALL"));
              onCallAgentsList.add(agent);
              break;
          }
          // Skips the count below, so unavailable agents never add to numOfAgents.
          continue;
        }
        // Available, non-immediate agents appear only when open, as Idle, and are then counted.
        if (!status.equalsIgnoreCase("open")) continue;
        agent.huntgroupDomain = "Idle";
        if (idleAgentsList.isEmpty()) idleAgentsList.add(new HuntGroupEntry("IDLE"));
        idleAgentsList.add(agent);
        numOfAgents++;
      }
    }
    // Groups are joined in the fixed order on call, idle, offline, logged out, each already led by
    // its header.
    final ArrayList<HuntGroupEntry> sortedAgentsList = new ArrayList<>();
    sortedAgentsList.addAll(onCallAgentsList);
    sortedAgentsList.addAll(idleAgentsList);
    sortedAgentsList.addAll(offlineAgentsList);
    sortedAgentsList.addAll(loggedOutAgentsList);
    ((MutableLiveData) agentsLiveData).setValue(sortedAgentsList);
    ((MutableLiveData) numOfAgentsLiveData).setValue(numOfAgents);
  }
}
