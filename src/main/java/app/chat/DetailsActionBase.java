/*
 * Final subclass of Contact that declares no members of its own.
 */
package app.chat;

import app.callhistory.Contact;

public final class DetailsActionBase extends Contact {}
