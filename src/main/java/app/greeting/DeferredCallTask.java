/*
 * Packs three strings and a mode so that a later ApiClient.submitLog call can run on whatever
 * thread or executor receives this Runnable. The strings are captured at construction and passed
 * unchanged, in first, second, third order.
 */
package app.greeting;

import app.api.ApiClient;

public final class DeferredCallTask implements Runnable {
    public final int mode;
    public final String first;
    public final String second;
    public final String third;

    public DeferredCallTask(String first, String second, String third, int mode) {
        super();
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        String first = this.first;
        String third = this.third;
        String second = this.second;
        // Every mode value, including 0, reaches the same submitLog call, so mode does not change
        // what is sent.
        switch(this.mode) {
            case 0: {
                ApiClient.submitLog(first, second, third);
                return;
            }
            default: {
                ApiClient.submitLog(first, second, third);
                return;
            }
        }
    }
}
