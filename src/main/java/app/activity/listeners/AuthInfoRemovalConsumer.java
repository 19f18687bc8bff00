/*
 * Acts as a two-mode Consumer chosen by the type code. Type 0 removes each received AuthInfo from
 * the Core held as target. Any other type reads each element as an Integer-to-Integer map entry
 * and cancels the notification whose id is the entry key, through the CallCleanup target's
 * notification manager.
 */
package app.activity.listeners;

import java.util.Map;
import java.util.function.Consumer;

import org.linphone.core.AuthInfo;
import org.linphone.core.Core;

import notification.CallCleanup;

public final class AuthInfoRemovalConsumer implements Consumer {
    public final int type;
    public final Object target;

    public AuthInfoRemovalConsumer(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void accept(Object obj) {
        int i = this.type;
        Object obj2 = this.target;
        switch (i) {
            case 0:
                ((Core) obj2).removeAuthInfo((AuthInfo) obj);
                return;
            default:
                // Only the entry key is used as a notification id; the value is just printed. A
                // non-Integer key or value fails the cast.
                Map.Entry entry = (Map.Entry) obj;
                CallCleanup callCleanup = (CallCleanup) obj2;
                Integer num = (Integer) entry.getKey();
                Integer num2 = (Integer) entry.getValue();
                System.out.println("Key: " + num + ", Value: " + num2);
                callCleanup.notificationManager.cancel(num.intValue());
                return;
        }
    }
}
