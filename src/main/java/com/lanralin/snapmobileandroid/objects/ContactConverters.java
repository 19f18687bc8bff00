package com.lanralin.snapmobileandroid.objects;

import com.google.gson.reflect.TypeToken;

import app.callhistory.Contact;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Gson helpers; each TypeToken subclass carries the generic type used for one of the conversions.
 */
public abstract class ContactConverters {
    public static String toJson(Contact obj) {
        TypeToken token = new Converters$4();
        return new com.google.gson.j_2().k(obj, token.b);
    }

    public static Contact parseContact(String json) {

        TypeToken token = new Converters$3();
        return (Contact) new com.google.gson.j_2().e(token.b, json);
    }

    public static Date parseDate(String json) {
        TypeToken token = new Converters$2();
        return (Date) new com.google.gson.j_2().e(token.b, json);
    }

    public static ArrayList parseList(String json) {
        TypeToken token = new Converters$1();
        return (ArrayList) new com.google.gson.j_2().e(token.b, json);
    }
}
