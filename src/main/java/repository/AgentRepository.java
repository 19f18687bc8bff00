package repository;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.room.Room;

import app.callhistory.UserSession;
import app.presence.QueueAgentsHelper;

import com.lanralin.snapmobileandroid.contactCenter.persistance.MyQueueDatabase;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import credentials.MyQueuesHelper;

import java.util.HashMap;

/**
 * The contact center state shared by its screens: the agent's queues with queue log in and out
 * (queueRepository), and the agents of the queue on show (agentsHelper).
 */
public final class AgentRepository {
    public static AgentRepository instance;
    public final MyQueuesHelper queueRepository;
    public final QueueAgentsHelper agentsHelper;

    /**
     * Shared pieces are created only when missing, so every repository uses the same database and
     * helpers, and LiveData observers see one list.
     */
    public AgentRepository(Context context) {
        if (MyQueueDatabase.INSTANCE == null) {
            // Built on the application context so the database holds no activity.
            MyQueueDatabase.INSTANCE = Room.databaseBuilder(context.getApplicationContext(), MyQueueDatabase.class, "my_queue_database").build();
        }
        if (MyQueuesHelper.instance == null) {
            MyQueuesHelper.instance = new MyQueuesHelper();
        }
        this.queueRepository = MyQueuesHelper.instance;
        if (QueueAgentsHelper.instance == null) {
            QueueAgentsHelper.instance = new QueueAgentsHelper();
        }
        this.agentsHelper = QueueAgentsHelper.instance;
    }

    /**
     * The context counts only on the first call; later calls return the instance built then.
     */
    public static synchronized AgentRepository getInstance(Context context) {
        if (instance == null) {
            instance = new AgentRepository(context);
        }
        return instance;
    }

    /**
     * Reads the queues the agent belongs to; the answer (request type 0) replaces the list when
     * ignoreExisting is set, else it is appended to it.
     */
    public final void fetchQueues(Context context, boolean ignoreExisting) {
        // Set on the shared helper before sending, since the answer is applied there.
        this.queueRepository.ignoreExisting = ignoreExisting;
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "callqueue");
        params.put("action", "read");
        params.put("domain", UserSession.getDomain());
        // The agent is named as user@domain.
        params.put("agent_id", UserSession.getSubscriberUser() + "@" + UserSession.getDomain());
        params.put("format", "json");
        // Request type 0 is how the helper recognises this answer.
        VolleyUtility.sendRequestWithRetry(context, UserSession.instance.apiBaseUrl, params, this.queueRepository, this.queueRepository, this.queueRepository, 0, null);
    }

    /**
     * Unchecked cast of the helper's LiveData.
     */
    public final MutableLiveData getQueues() {
        return (MutableLiveData) this.queueRepository.queuesLiveData;
    }

    /**
     * Makes the agent available: in one queue, or in all of them when queueName is null.
     */
    public final void logIn(Context context, String queueName) {
        if (queueName == null) {
            // Available pairs "immediate" with "make_av"; logOut uses "manual" with "make_ma".
            this.queueRepository.updateEntryOptionAndAction(context, "immediate", "make_av");
        } else {
            this.queueRepository.updateQueueEntryOptionAndAction(context, queueName, "immediate", "make_av");
        }
    }

    /**
     * Makes the agent unavailable: in one queue, or in all of them when queueName is null.
     */
    public final void logOut(Context context, String queueName) {
        if (queueName == null) {
            this.queueRepository.updateEntryOptionAndAction(context, "manual", "make_ma");
        } else {
            this.queueRepository.updateQueueEntryOptionAndAction(context, queueName, "manual", "make_ma");
        }
    }
}
