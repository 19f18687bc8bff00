package com.lanralin.snapmobileandroid.objects;

import app.callhistory.Contact;
import com.google.gson.reflect.TypeToken;

/**
 * Gson type token for {@link Contact}.
 */
class ContactTypeToken2 extends TypeToken<Contact> {
    /**
     * Anonymous-style subclass so that Gson keeps the generic type.
     */
    public ContactTypeToken2() {
    }
}
