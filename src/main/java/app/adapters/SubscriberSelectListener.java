/*
 * Declares no methods; SubscriberCheckListener casts implementations to
 * SsoChooseSubscriberFragment.
 */
package app.adapters;

public interface SubscriberSelectListener {
}
