/*
 * Polls on a background thread for the incoming-call screen and then hands control back through
 * one of the activity's handlers. The constructor decides the mode: the one-argument form gives 0,
 * and the Object form gives 1 and ignores its Object. When a wait finishes, the thread posts an
 * EventDispatchTask holding itself and clears the activity field that points to it. Each mode
 * posts to a different handler and clears a different field.
 */
package app.call.listeners;

import org.linphone.LinphoneService;
import org.linphone.call.CallIncomingActivity;

import app.events.EventDispatchTask;
import app.logging.AppUtils;

/**
 * Background wait for CallIncomingActivity: mode 0 waits for a valid inbound call
 * and declines after 6s without one, mode 1 waits for the Linphone service to be ready.
 */
public final class CallWaitThread extends Thread {

    public final CallIncomingActivity activity;
    /**
     * 0 selects the inbound-call wait; any other value selects the service-readiness wait.
     */
    public int mode;

    public CallWaitThread(CallIncomingActivity activity) {
        this(activity, 0);
    }

    public CallWaitThread(CallIncomingActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    public CallWaitThread(CallIncomingActivity activity, Object obj) {
        this(activity, 1);
    }

    @Override
    public void run() {
        if(this.mode != 0) {
            // There is no time limit here, and an interrupt is only logged, so the loop continues
            // until the service reports ready.
            while (!LinphoneService.isReady()) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException exc) {
                    exc.printStackTrace();
                    AppUtils.logErrorDetail("CallIncomingActivity", "ServiceWaitThread has been interrupted");
                }
            }
            // Posting hands the follow-up to the handler's thread instead of running it on this
            // one.
            this.activity.ringHandler.post(new EventDispatchTask(18, this));
            this.activity.serviceThread = null;
            return;
        }
        // Budget in milliseconds, reduced by 50 after each full sleep, so about 120 polls fit. An
        // interrupted sleep does not reduce it, which lengthens the wait.
        int i = 6000;
        while (true) {
            CallIncomingActivity current = CallIncomingActivity.activeInstance;
            // The loop also ends early if the activity is finishing; in that case i stays positive
            // and the call is not declined.
            if (this.activity.findIncomingCall() || this.activity.isFinishing() || i <= 0) {
                break;
            }
            try {
                Thread.sleep(50L);
                i -= 50;
            } catch (InterruptedException exc) {
                exc.printStackTrace();
                AppUtils.logErrorDetail("CallIncomingActivity", "CallWaitThread has been interrupted");
            }
        }
        // The budget must be used up, and a final check must still find no call, before the call
        // is declined, so a call that shows up on the last poll is kept.
        if (i < 1 && !this.activity.findIncomingCall()) {
            AppUtils.logErrorDetail("CallIncomingActivity",
                "Forced decline of a call after 6s of not getting a valid inbound call. ");
            this.activity.declineCall();
        }
        // The follow-up event is posted whether or not the call was declined.
        this.activity.secondaryHandler.post(new EventDispatchTask(17, this));
        this.activity.callWaitThread = null;
    }
}
