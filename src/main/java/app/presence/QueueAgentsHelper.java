package app.presence;

import R.c0_2;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import app.callcenter.model.HuntGroupEntry;
import app.callhistory.Contact;
import app.callhistory.UserSession;
import app.contactcenter.ContactCenterFragment;

import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import h.U_2;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;

/**
 * One class serving several roles chosen by type: 0 builder, 1 built request, 2 bottom sheet
 * settle, 3 side sheet settle, 4 queue agent loader. Fields change meaning per role, so check type
 * before reading them.
 */
public final class QueueAgentsHelper implements ResultCallback, SuccessListener, ErrorListener
{
  public static QueueAgentsHelper instance;
  // selects which role this instance plays; the fields below are shared between the roles
  public int type;
  public int pageIndex;
  public boolean firstPage;
  public Object agentsLiveData;
  public Object numOfAgentsLiveData;

  public QueueAgentsHelper(int unused)
  {
    type = 0;
    firstPage = true;
    pageIndex = 0;
  }

  public QueueAgentsHelper(BottomSheetBehavior behavior, int unused)
  {
    this(behavior);
  }

  public QueueAgentsHelper(QueueAgentsHelper parent, r2.c_2[] items, boolean enabled, int code)
  {
    type = 1;
    agentsLiveData = parent;
    numOfAgentsLiveData = items;
    // The flag is true only when items were given and enabled was set; a null items array forces
    // it false.
    firstPage = items != null && enabled;
    pageIndex = code;
  }

  public QueueAgentsHelper()
  {
    type = 4;
    pageIndex = 0;
    firstPage = true;
    agentsLiveData = new androidx.lifecycle.I_2();
    numOfAgentsLiveData = new androidx.lifecycle.I_2();
  }

  public QueueAgentsHelper(SideSheetBehavior behavior)
  {
    type = 3;
    numOfAgentsLiveData = behavior;
    agentsLiveData = new androidx.activity.d_2(15, this);
  }

  public QueueAgentsHelper(BottomSheetBehavior behavior)
  {
    type = 2;
    numOfAgentsLiveData = behavior;
    agentsLiveData = new U_2(19, this);
  }

  public static QueueAgentsHelper create()
  {
    return new QueueAgentsHelper(0);
  }

  public final QueueAgentsHelper build()
  {
    // Fails when no execute target has been set on this builder.
    com.bumptech.glide.d_2.c("execute parameter required", (n_2) agentsLiveData != null);
    return new QueueAgentsHelper(this, (r2.c_2[]) numOfAgentsLiveData, firstPage, pageIndex);
  }

  /**
   * Only valid for type 2 or 3; any type other than 2 is treated as a side sheet, so other roles
   * would fail on the cast.
   */
  public final void settleToState(int state)
  {
    switch (type)
    {
      case 2:
      {
        Reference reference = ((BottomSheetBehavior) numOfAgentsLiveData).U;
        // Does nothing until the sheet view is attached; the requested state is dropped in that
        // case.
        if (reference != null && reference.get() != null)
        {
          pageIndex = state;
          // firstPage here means a settle runnable is already posted; later calls only update the
          // target state, so at most one runnable is pending.
          if (!firstPage)
          {
            View view = (View) ((BottomSheetBehavior) numOfAgentsLiveData).U.get();
            Runnable runnable = (Runnable) agentsLiveData;
            WeakHashMap viewMap = c0_2.a;
            view.postOnAnimation(runnable);
            firstPage = true;
          }
        }
        return;
      }
      default:
      {
        Reference reference = ((SideSheetBehavior) numOfAgentsLiveData).p;
        if (reference != null && reference.get() != null)
        {
          pageIndex = state;
          if (!firstPage)
          {
            View view = (View) ((SideSheetBehavior) numOfAgentsLiveData).p.get();
            Runnable runnable = (Runnable) agentsLiveData;
            WeakHashMap viewMap = c0_2.a;
            view.postOnAnimation(runnable);
            firstPage = true;
          }
        }
        return;
      }
    }
  }

  public final void doExecute(u2.f_2 client, Q2.j_2 source)
  {
    ((n_2) ((QueueAgentsHelper) agentsLiveData).agentsLiveData).d(client, source);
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
    if (!this.firstPage)
    {
      // After two loads pageIndex is 2, so this asks for offset 40, the third page.
      paramMap.put("offset", String.valueOf(pageIndex * 20));
    }
    else
    {
      pageIndex = 0;
      paramMap.put("offset", String.valueOf(0));
    }
    // Incremented after the request is built, so it holds the number of pages requested.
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
    // Only result 0 with a body is parsed; other results leave the current lists untouched.
    if ((response != null) && (result == 0))
    {
      Log.d("QueueAgentsHelper", "processAgentsForQueue: response: " + response);
      try
      {
        JSONArray agentsArray = new JSONArray(response);
        u2.j_2.c("QueueAgentsHelper", "processAgentsForQueue: Num of agents from the response: " + agentsArray.length());

        ArrayList<HuntGroupEntry> agentsList = new ArrayList<>();
        // Later pages append to what is already published, so the full list is rebuilt and
        // re-sorted each time.
        if (!firstPage && ((androidx.lifecycle.I_2) agentsLiveData).d() != null)
        {
          agentsList.addAll((Collection) ((androidx.lifecycle.I_2) agentsLiveData).d());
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
        publishAgents(agentsList);
      }
      catch(Exception e)
      {
        // A malformed response is only logged; nothing is published.
        e.printStackTrace();
      }
    }
  }

  @Override
  public final void onSuccess(q1.p_2 error, int responseCode, Object payload)
  {
    Log.d("QueueAgentsHelper", "processVolleyFailure: QueueAgentsHelper error");
    // Without a network response there is nothing to log beyond the debug line.
    if ((error == null) || (error.b == null)) return;

    Map mhashMap = error.b.c;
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
  public final void onError(q1.j_2 result, int responseCode)
  {
    Log.d("QueueAgentsHelper", "Volley response QueueAgentsHelper " + result.a + result.c.toString());
  }

  /**
   * Each non-empty group starts with one header entry, so header rows are in the list but never
   * counted in numOfAgents.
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
      // Presence comes from the matching contact; an unknown device gives an empty status and
      // falls into the default branch.
      Contact contact = ContactUtility.findContact(agent.device);
      String status = "";
      if (contact != null && contact.alias != null)
      {
        status = contact.alias;
      }

      // Immediate entries are always listed and counted; unknown statuses show as Idle so the
      // agent stays visible.
      if (agent.entryOption.equalsIgnoreCase("immediate"))
      {
        switch (status)
        {
          case "open":
            agent.huntgroupDomain = "Idle";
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
          // Statuses other than these three drop the agent from the list entirely.
          switch (status)
          {
            case "open":
              if (agent.subPortalStatus != null)
              {
                String subportalStatus = agent.subPortalStatus;
                // A known subportal status is shown verbatim under the OFFLINE header; otherwise
                // the agent counts as logged out.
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
          continue;
        }
        // Available, non-immediate agents appear only while their presence is open.
        if (!status.equalsIgnoreCase("open")) continue;
        agent.huntgroupDomain = "Idle";
        if (idleAgentsList.isEmpty()) idleAgentsList.add(new HuntGroupEntry("IDLE"));
        idleAgentsList.add(agent);
        numOfAgents++;
      }
    }
    // Group order is fixed: on call, idle, offline, logged out.
    final ArrayList<HuntGroupEntry> sortedAgentsList = new ArrayList<>();
    sortedAgentsList.addAll(onCallAgentsList);
    sortedAgentsList.addAll(idleAgentsList);
    sortedAgentsList.addAll(offlineAgentsList);
    sortedAgentsList.addAll(loggedOutAgentsList);
    ((androidx.lifecycle.I_2) agentsLiveData).h(sortedAgentsList);
    ((androidx.lifecycle.I_2) numOfAgentsLiveData).h(numOfAgents);
  }
}
