/*
 * Converts between JSON text and a Contact, a java.sql.Date or a raw ArrayList with Gson. Each
 * call creates a new Gson and passes it the Type from a TypeToken, so Gson knows what to build or
 * write.
 */
package com.lanralin.snapmobileandroid.objects;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.callhistory.Contact;

import java.sql.Date;
import java.util.ArrayList;

public abstract class ContactConverters {
    public static String toJson(Contact obj) {
        TypeToken token = new ContactTypeToken2();
        return new Gson().toJson(obj, token.getType());
    }

    public static Contact parseContact(String json) {

        TypeToken token = new ContactTypeToken1();
        return (Contact) new Gson().fromJson(json, token.getType());
    }

    public static Date parseDate(String json) {
        TypeToken token = new TypeToken<Date>() {};
        return (Date) new Gson().fromJson(json, token.getType());
    }

    /**
     * With no element type given, Gson fills the list with its default types, such as maps for
     * JSON objects.
     */
    public static ArrayList parseList(String json) {
        TypeToken token = new TypeToken<ArrayList>() {};
        return (ArrayList) new Gson().fromJson(json, token.getType());
    }
}
