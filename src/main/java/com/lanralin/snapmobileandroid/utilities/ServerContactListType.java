/*
 * Gson TypeToken that captures ArrayList<ServerContact>, so parsed JSON lists keep ServerContact
 * as their element type.
 */
package com.lanralin.snapmobileandroid.utilities;

import com.google.gson.reflect.TypeToken;

import app.callhistory.ServerContact;

import java.util.ArrayList;

class ServerContactListType extends TypeToken<ArrayList<ServerContact>> {
    public ServerContactListType() {
    }
}
