/*
 * Runs one of many small background or UI tasks, picked by the integer id in run(), with each
 * branch casting the untyped payload and target to the types it needs. The tasks cover chat socket
 * events, GIF encoding for three screens, a multipart greeting upload, web view and meeting setup
 * from a JWT response, answering-rule reordering, API version and message fetches, building the
 * conversation list, importing device contacts into shared static collections, notification
 * posting, meeting socket events and engine.io transport pause and drain steps. Several branches
 * create more instances of this class. For example, id 6 posts id 5 to the UI thread with its own
 * instance as target, and id 28 builds id 27 the same way, so the nested target and payload shapes
 * must match what the receiving branch reads. A caller that pairs an id with the wrong payload or
 * target type gets a ClassCastException.
 */
package app.chat.tasks;

import app.util.CallIdMapper;

import app.crypto.keys.StringBuilders;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;

import androidx.fragment.app.Fragment;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.objects.AvlTree;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.objects.ConversationMessageLoader;
import com.lanralin.snapmobileandroid.objects.ConversationSession;
import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;
import com.lanralin.snapmobileandroid.utilities.services.NotificationImageTarget;
import com.lanralin.snapmobileandroid.utilities.uicomponents.MessageAnimatedStackView;
import com.lanralin.snapmobileandroid.video.MeetingActivity;

import app.answering.ActionClickListener;
import app.answering.ConsoleChromeClient;
import app.answering.IFrameFragment;
import app.answering.TaskRunnable;
import app.answering.WebPageClient;
import app.callhistory.AnsweringRule;
import app.callhistory.ContactCard;
import app.callhistory.Greeting;
import app.callhistory.ServerContact;
import app.callhistory.UserSession;
import app.call.listeners.StackTraceCompressor;
import app.domain.DomainManager;
import app.dispatch.PauseListener;
import app.dispatch.PollingTransport;
import app.events.EmitterTask;
import app.events.SocketTarget;
import app.events.Transport;
import app.events.EngineIOException;
import app.logging.AppUtils;
import app.meeting.listeners.CookieSaveCallback;
import app.meeting.listeners.SocketEventListener;
import app.meeting.setup.VideoMeetingChatFragment;
import app.meeting.setup.VideoMeetingParticipantsFragment;
import app.util.FileUtils;
import app.viewmodel.ContactListViewModel;
import app.viewmodel.DialogStateViewModel;
import meeting.Attendee;
import exception.ResponseException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.Args;
import http.entity.MediaType;
import org.apache.http.NameValuePair;
import http.mime.MultipartBody;
import http.mime.MultipartBuilder;
import http.mime.MultipartPart;
import http.mime.content.FileRequestBody;
import answering.TransactionHolder;
import text.TextJoiner;
import app.api.ApiClient;
import app.colors.ContactRepository;
import sorting.ContactComparator;
import app.contacts.ContactSaveTask;
import app.dialer.AnimatorEndListener;
import io.socket.engineio.parser.Packet;
import io.socket.thread.EventThread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;

/**
 * Holds only final fields set by a constructor, so one instance always runs the same branch on the
 * same inputs, however many times run() is called.
 */
public final class ChatTaskRunner implements Runnable {
   /**
    * Selects the branch in run(). Values 0 to 28 have their own cases, and any other value falls
    * through to the default drain step.
    */
   public final int id;
   /**
    * Branch input. Socket callbacks pass an Object[] whose element 0 is a JSONObject or JSONArray,
    * while other branches pass a Uri, String, Map, Context, Bitmap, View or transport.
    */
   public final Object payload;
   /**
    * The object a branch acts on or reads its context from. For ids 5 and 27 it is another
    * ChatTaskRunner, whose own target or payload is then read.
    */
   public final Object target;

   public ChatTaskRunner(Object target, int id, Object payload) {
      this.id = id;
      this.target = target;
      this.payload = payload;
   }

   /**
    * Sets the same three fields as the other constructor, with the arguments in the order payload,
    * target, id. Swapping payload and target at a call site breaks the casts in run().
    */
   public ChatTaskRunner(Object payload, Object target, int id) {
      this.id = id;
      this.payload = payload;
      this.target = target;
   }

   /**
    * Id 0. Sends four "subscribe" events: contacts, ucchat, chat and voicemail. Each carries the
    * domain, type and bearer token. The ucchat and voicemail events add a filter on the subscriber
    * user, and the chat event adds a user field. Does nothing when the shared socket is null.
    */
   private void onSocketConnect() {
      AppUtils.logDebugDetail("ChatAndSmsDetailsBubbleActivity", "socket connected");
      if (ChatAndSmsDetailsBubbleActivity.socket != null) {
         try {
            JSONObject contactsSubscription = new JSONObject();
            contactsSubscription.put("domain", UserSession.getDomain());
            contactsSubscription.put("type", "contacts");
            contactsSubscription.put("bearer", ApiClient.accessToken);
            JSONObject ucChatSubscription = new JSONObject();
            ucChatSubscription.put("domain", UserSession.getDomain());
            ucChatSubscription.put("type", "ucchat");
            ucChatSubscription.put("bearer", ApiClient.accessToken);
            ucChatSubscription.put("filter", UserSession.getSubscriberUser());
            JSONObject chatSubscription = new JSONObject();
            chatSubscription.put("domain", UserSession.getDomain());
            chatSubscription.put("type", "chat");
            chatSubscription.put("bearer", ApiClient.accessToken);
            chatSubscription.put("user", UserSession.getSubscriberUser());
            JSONObject voicemailSubscription = new JSONObject();
            voicemailSubscription.put("domain", UserSession.getDomain());
            voicemailSubscription.put("type", "voicemail");
            voicemailSubscription.put("bearer", ApiClient.accessToken);
            voicemailSubscription.put("filter", UserSession.getSubscriberUser());
            ChatAndSmsDetailsBubbleActivity.socket.emit("subscribe", new Object[]{contactsSubscription});
            ChatAndSmsDetailsBubbleActivity.socket.emit("subscribe", ucChatSubscription);
            ChatAndSmsDetailsBubbleActivity.socket.emit("subscribe", chatSubscription);
            ChatAndSmsDetailsBubbleActivity.socket.emit("subscribe", voicemailSubscription);
            AppUtils.logInfoDetail("ChatAndSmsDetailsBubbleActivity", "socket subscriptions complete");
         } catch (Exception e) {
            e.printStackTrace();
         }

         try {
            // Arrays do not override toString, so this logs the array's type and identity hash
            // rather than the socket arguments. A non-array payload throws here and is caught.
            AppUtils.logDebugDetail("ChatAndSmsDetailsBubbleActivity", "Socket onConnect" + ((Object[])this.payload).toString());
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * Id 1. Expects a ChatEventListener target and an Object[] payload holding the message
    * JSONObject at element 0. Handles each message id once, builds a ConversationSession, and
    * pushes a ConversationMessage to the activity or starts a media URL fetch.
    */
   private void onSocketNewMessage() {
      String decoded = "";
      ChatEventListener listener = (ChatEventListener)this.target;
      // Returns before the id is recorded in the shared map, so a message skipped while chat is
      // disabled is still treated as new if it arrives again.
      if (!UserSession.isChatEnabled(listener.activity)) {
         AppUtils.logDebugDetail("Firebase", "User chat disabled, skipping notification");
         return;
      }
      AppUtils.logDebugDetail("ChatAndSmsDetailsBubbleActivity", "socket newMessage");
      JSONObject message = (JSONObject)((Object[])this.payload)[0];
      if (message != null) {
         AppUtils.logDebugDetail("Socket newMessage", message.toString());
      }

      try {
         String messageId = message.getString("id");
         HashMap processedIds = MyFirebaseMessagingService.processedMessageIds;
         if (!processedIds.containsKey(messageId)) {
            AppUtils.logDebugDetail("Firebase", "MessageMap does not contain this ID. continuing.");
            processedIds.put(messageId, Boolean.TRUE);
            String remote;
            // Picks the other party. When from_uid equals user@domain, the message was sent by
            // this user, so term_uid is used. Otherwise from_uid is used, and an empty result
            // falls back to from_num. Example: subscriber 100 on domain d, from_uid "100@d" gives
            // remote = term_uid.
            if (message.getString("from_uid").equals(UserSession.getSubscriberUser() + "@" + UserSession.getDomain())) {
               remote = message.getString("term_uid");
            } else {
               remote = message.getString("from_uid");
            }

            if ("".equals(remote)) {
               remote = message.getString("from_num");
            }

            ArrayList<String> participants = new ArrayList<>();
            String participantsText;
            String rawParticipants;
            // A missing key and the literal text "null" (in any case) both give an empty
            // participant list.
            if (message.has("participants") && !message.getString("participants").equalsIgnoreCase("null")) {
               rawParticipants = message.getString("participants");
               // Strips backslashes, then one leading and one trailing quote, then all square
               // brackets. Example: "[200,301]" with its outer quotes becomes 200,301. Quotes
               // inside the list are kept.
               participantsText = rawParticipants.replaceAll("\\\\", "").replaceAll("^\"|\"$", "").replaceAll("\\[", "")
                     .replaceAll("\\]", "");
            } else {
               rawParticipants = "";
               participantsText = "";
            }

            // StringTokenizer skips empty tokens, so "" gives no participants and "200,,301" gives
            // two.
            StringTokenizer tokenizer = new StringTokenizer(participantsText, ",");
            while(tokenizer.hasMoreTokens()) {
               participants.add(tokenizer.nextToken());
            }

            ConversationSession session = new ConversationSession(message.getString("session_id"),
                  message.has("remote") ? message.getString("remote") : remote,
                  message.has("smsani") ? message.getString("smsani") : "", message.getString("timestamp"),
                  message.getString("text"), message.getString("from_uid"), message.getString("status"), "", participants,
                  message.has("session_type") ? message.getString("session_type") : "");
            // A non-empty session_name becomes both the session's pendingText and the activity
            // toolbar title.
            if (message.has("session_name") && !message.getString("session_name").equals("")) {
               session.pendingText = message.getString("session_name");
               listener.activity.toolbar.setTitle(message.getString("session_name"));
            }

            AppUtils.logDebugDetail("uc-mesg return", message.toString());
            // Only messages from someone other than this user are marked unread.
            if (!message.getString("from_uid").equals(UserSession.getSubscriberUser() + "@" + UserSession.getDomain())) {
               session.readState = "unread";
            }

            try {
               // getBytes uses the platform charset, and decoding as US-ASCII turns every
               // non-ASCII byte into a replacement character. The result is only logged.
               decoded = new String(message.getString("text").getBytes(), StandardCharsets.US_ASCII);
            } catch (Exception e) {
               e.printStackTrace();
            }

            AppUtils.logDebugDetail("Decoded utf8", decoded);
            // With no ConversationMessageLoader instance, no ConversationMessage is built and the
            // flow goes straight to notification handling.
            if (ConversationMessageLoader.instance != null) {
               AppUtils.logDebugDetail("Node newMessage", message.toString());
               ConversationMessage chatMessage = new ConversationMessage(message.getString("timestamp"), message.getString("type"),
                     message.getString("text"), message.getString("from_uid"), message.getString("from_num"),
                     message.getString("session_id"), message.getString("id"));
               chatMessage.parseParticipants(rawParticipants);
               if (message.getString("type").equals("chat-name-change")) {
                  chatMessage.chatName = message.getString("text");
               }

               // This is a substring test on the notification text. When it matches the subscriber
               // user, the screen is closed through onBackPressed, but processing of the message
               // continues.
               if (message.getString("type").equals("chat-participant-remove-notification") && message.getString("text").contains(UserSession.getSubscriberUser())) {
                  listener.activity.onBackPressed();
               }

               if (message.has("smsani")) {
                  chatMessage.smsAni = message.getString("smsani");
               }

               // Media messages end in this block. The message is parked in pendingMessage and
               // fetchMediaUrl takes over, so the return skips onNewMessage, the refresh and
               // handleNodeNotification.
               if (message.getString("type").equals("chat-media") || message.getString("type").equals("mms")) {
                  String mediaType = message.getString("media_type");
                  // A media type containing neither "image" nor "video" leaves the flags as the
                  // constructor set them.
                  if (mediaType.contains("image")) {
                     chatMessage.isImage = true;
                     chatMessage.isVideo = false;
                     chatMessage.isGif = mediaType.contains("gif");
                  } else if (mediaType.contains("video")) {
                     AppUtils.logDebugDetail("Video received from node", message.toString());
                     chatMessage.isVideo = true;
                     chatMessage.isImage = false;
                     chatMessage.isGif = false;
                  }

                  // Keeps the part after the first '/' and rewrites "jpg" as "jpeg". Example:
                  // "image/jpg" gives "jpeg" and "image/png" gives "png". With no '/', indexOf
                  // returns -1, so the whole string is kept.
                  chatMessage.mimeSubtype = mediaType.substring(mediaType.indexOf("/") + 1).replaceAll("jpg", "jpeg");
                  listener.activity.pendingMessage = chatMessage;
                  ChatAndSmsDetailsBubbleActivity.fetchMediaUrl(listener.activity, listener.activity.pendingMessage);
                  return;
               }

               // Non-media messages go to the activity first, and the list is then refreshed only
               // if the bubble activity is resumed.
               listener.activity.onNewMessage(chatMessage);
               ChatAndSmsDetailsBubbleActivity.refreshMessagesIfResumed();
            }
         } else {
            AppUtils.logDebugDetail("Firebase", "MessageMap contains this ID. skipping.");
         }

         // Reached for new ids, repeated ids and when the loader is absent, but not for media
         // messages or after a JSON exception.
         ChatAndSmsDetailsBubbleActivity.handleNodeNotification(listener.activity, message);
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         AppUtils.logDebugDetail("ChatAndSmsDetailsBubbleActivity", "Socket onNewMessage" + ((Object[])this.payload).toString());
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Id 2. Only logs the disconnect. Nothing is reset here.
    */
   private void onSocketDisconnect() {
      try {
         AppUtils.logDebugDetail("ChatAndSmsDetailsBubbleActivity", "Socket onDisconnect" + ((Object[])this.payload).toString());
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Id 3. Reads the GIF behind the Uri from the bubble activity. It sends "" after showing a
    * snackbar when the GIF is over the size limit, null when reading fails, and Base64 text
    * otherwise. sendMmsMedia is called in all three cases.
    */
   private void encodeAndSendGif() {
      ChatAndSmsDetailsBubbleActivity activity = (ChatAndSmsDetailsBubbleActivity)this.target;
      Uri uri = (Uri)this.payload;
      String encoded;

      try {
         InputStream stream = activity.getContentResolver().openInputStream(uri);
         // && binds tighter than ||, so SMS mode is checked against maxVideoSize and non-SMS mode
         // against maxUploadSize.
         if (activity.isSmsMode && stream.available() > ChatAndSmsDetailsBubbleActivity.maxVideoSize || !activity.isSmsMode && stream.available() > ChatAndSmsDetailsBubbleActivity.maxUploadSize) {
            activity.showSnackbar(activity.getString(2131952129));
            encoded = "";
         } else {
            // Flag 0 is Base64.DEFAULT, which inserts line breaks in the encoded text.
            encoded = Base64.encodeToString(FileUtils.readAll(stream), 0);
         }
      } catch (Exception e) {
         e.printStackTrace();
         encoded = null;
      }

      activity.sendMmsMedia(uri, encoded, "gif");
   }

   /**
    * Id 4. Logs the first socket argument, or "null" when there are no arguments. A missing or
    * non-array payload is caught.
    */
   private void onSocketError() {
      try {
         StringBuilder builder = new StringBuilder("socket Error connecting, error: ");
         Object[] args = (Object[])this.payload;
         AppUtils.logDebugDetail("ChatAndSmsDetailsBubbleActivity",
               builder.append(args != null && args.length > 0 ? args[0].toString() : "null").toString());
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Id 6. Turns a JSONArray of user ids into a map with every value TRUE, stores it as
    * ServerContact.blockedIds, updates each user's availability, and then posts id 5 to the UI
    * thread with the same map.
    */
   private void applyPresenceList() {
      HashMap presence;
      Iterator iterator;
      try {
         JSONArray array = (JSONArray)((Object[])this.payload)[0];
         presence = new HashMap<>();
         for (int i = 0; i < array.length(); i++) {
            presence.put(array.get(i).toString(), Boolean.TRUE);
         }
         // The same map instance is stored globally and handed to id 5, so later changes to one
         // are seen by the other.
         ServerContact.blockedIds = presence;
         iterator = presence.keySet().iterator();
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }

      try {
         while (iterator.hasNext()) {
            String user = (String)iterator.next();
            // Keys come from the map itself, so containsKey always holds, and every availability
            // update receives TRUE.
            if (user != null && presence.containsKey(user)) {
               ChatAndSmsDetailsBubbleActivity.updateContactAvailability(((ChatEventListener)this.target).activity, user, (Boolean)presence.get(user));
            }
         }
         ((ChatEventListener)this.target).activity.runOnUiThread(new ChatTaskRunner(this, 5, presence));
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Id 7. For an update with aor_user, records the user's presence string through the activity
    * helper, then posts an e_2 task with the user and presence to the UI thread. A missing
    * "presence" key throws and is caught.
    */
   private void onPresenceUpdate() {
      try {
         JSONObject update = (JSONObject)((Object[])this.payload)[0];
         if (update.has("aor_user")) {
            String user = update.getString("aor_user");
            String presence = update.getString("presence");
            ChatAndSmsDetailsBubbleActivity.updateContactPresence(((ChatEventListener)this.target).activity, user, presence);
            ((ChatEventListener)this.target).activity.runOnUiThread(new android.support.v4.media.e_2(this, user, presence, 13));
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Id 8. Posts greetings/greeting.wav from the app data directory as a multipart form to the API
    * with the bearer token. Afterwards it posts TaskRunnable 1 to the owner fragment's activity,
    * whether or not the upload succeeded.
    */
   private void uploadGreeting() {
      String script = (String)this.payload;
      ActionClickListener listener = (ActionClickListener)this.target;
      Context context = listener.owner.getContext();
      AudioRecord.getMinBufferSize(8000, 16, 2);
      String dataDir = context.getApplicationInfo().dataDir;
      File greetingsDir = new File(dataDir, "greetings");
      // mkdirs creates the greetings directory on first use. The WAV file itself is expected to
      // exist already at the path built next.
      if (!greetingsDir.exists()) {
         greetingsDir.mkdirs();
      }

      String greetingPath = greetingsDir.getAbsolutePath() + "/greeting.wav";
      File greetingFile = new File(greetingPath);
      MultipartBuilder builder = new MultipartBuilder();
      builder.parts = null;
      builder.addFormField("object", "audio");
      builder.addFormField("action", "upload");
      builder.addFormField("owner_domain", UserSession.getDomain());
      builder.addFormField("owner", UserSession.getSubscriberUser());
      builder.addFormField("type", "greeting");
      builder.addFormField("convert", "no");
      // The new greeting gets the next index. Example: Greeting.maxIndex 3 sends "4".
      builder.addFormField("index", "" + (Greeting.maxIndex + 1));
      // The script field is sent only when the text is non-null and non-empty.
      if (script != null && script.length() != 0) {
         builder.addFormField("script", script);
      }

      MediaType wavType = MediaType.parse("audio/x-wav", null);
      String fileName = greetingFile.getName();
      builder.addPart("file", new FileRequestBody(greetingFile, wavType, fileName));

      // random boundary of 30 to 40 characters
      StringBuilder boundaryBuilder = new StringBuilder();
      Random random = new Random();
      int boundaryLength = random.nextInt(11) + 30;
      for (int i = 0; i < boundaryLength; i++) {
         char[] boundaryChars = MultipartBuilder.BOUNDARY_CHARS;
         // Each boundary character is drawn at random from MultipartBuilder.BOUNDARY_CHARS, and
         // the result becomes both the body separator and the boundary parameter of the
         // Content-Type.
         boundaryBuilder.append(boundaryChars[random.nextInt(boundaryChars.length)]);
      }

      String boundary = boundaryBuilder.toString();
      ArrayList params = new ArrayList<>(2);
      params.add(new BasicNameValuePair("boundary", boundary));
      // The only parameter is the boundary, so the header becomes multipart/form-data with that
      // boundary.
      NameValuePair[] paramArray = (NameValuePair[])params.toArray(new NameValuePair[params.size()]);
      Args.notBlank("multipart/form-data", "MIME type");
      if (!MediaType.isValidType("multipart/form-data".toLowerCase(Locale.ROOT))) {
         throw new IllegalArgumentException("MIME type may not contain reserved characters");
      }

      MediaType contentType = MediaType.create("multipart/form-data", paramArray);
      List parts;
      if (builder.parts != null) {
         // The body gets its own copy of the part list, so later changes to builder.parts do not
         // affect it.
         parts = new ArrayList<>(builder.parts);
      } else {
         parts = Collections.emptyList();
      }

      MultipartBody body = new MultipartBody(boundary, parts);

      // total length is -1 when any part's length is unknown
      Iterator iterator = body.parts.iterator();
      long partsLength = 0L;
      long contentLength;
      while(true) {
         boolean hasNext = iterator.hasNext();
         contentLength = -1L;
         if (!hasNext) {
            ByteArrayOutputStream headerStream = new ByteArrayOutputStream();
            try {
               // When every part length is known, the body is written with false into a buffer,
               // and the buffer's size is added to the summed part lengths. Example: parts of 10
               // and 2000 bytes plus 600 buffered bytes give 2610. An IOException leaves -1.
               body.writeTo(headerStream, false);
               contentLength = partsLength + headerStream.toByteArray().length;
            } catch (IOException e) {
            }
            break;
         }

         long partLength = ((MultipartPart)iterator.next()).body.contentLength();
         if (partLength < 0L) {
            break;
         }

         partsLength += partLength;
      }

      String contentTypeHeader = contentType.toString();
      String apiUrl = TextJoiner.join(new StringBuilder(), ApiClient.baseUrl, "/ns-api/");
      String userAgent = VolleyUtility.getUserAgent(context);

      try {
         String url = ApiClient.baseUrl + "/ns-api/";
         HttpsURLConnection connection = (HttpsURLConnection)(new URL(url)).openConnection();
         connection.setRequestProperty("Authorization", "Bearer " + ApiClient.accessToken);
         connection.setRequestProperty("User-Agent", userAgent);
         connection.setRequestProperty("Accept", "*/*");
         connection.setRequestProperty("Connection", "Keep-Alive");
         // Sends the value computed above, which is "-1" when a part length was unknown.
         connection.addRequestProperty("Content-length", "" + contentLength);
         connection.addRequestProperty("Content-Type", contentTypeHeader);
         connection.setReadTimeout(5000);
         connection.setConnectTimeout(20000);
         connection.setDoInput(true);
         connection.setDoOutput(true);
         connection.setRequestMethod("POST");
         OutputStream outputStream = connection.getOutputStream();
         body.writeTo(connection.getOutputStream(), true);
         outputStream.close();
         connection.connect();
         // The response body is read only for status 200. Other codes are dropped without logging.
         if (connection.getResponseCode() == 200) {
            ApiClient.readStream(connection.getInputStream());
         }
      } catch (Exception e) {
         AppUtils.logErrorDetail("ApiManager", "multipart post error " + e + "(" + apiUrl + ")");
      }

      // getActivity() is null when the fragment is detached, and then no completion task is
      // posted.
      if (listener.owner.getActivity() != null) {
         listener.owner.getActivity().runOnUiThread(new TaskRunnable(1, this));
      }
   }

   /**
    * Id 9. Payload is a map with "jwt" and "cookie", and target is an e_2 whose holder is an
    * IFrameFragment. Configures the fragment's web view and loads the configured iframe URL with
    * the token and cookie substituted. An empty map does nothing.
    */
   private void loadJwtWebView() {
      HashMap response = (HashMap)this.payload;
      AppUtils.logDebugDetail("IFrameFragment", "Jwt response keys: " + response.keySet());
      if (!response.isEmpty()) {
         String jwt = (String)response.get("jwt");
         String cookie = (String)response.get("cookie");
         android.support.v4.media.e_2 holder = (android.support.v4.media.e_2)this.target;
         String[] cookieParts = new String[2];
         // Only the first name=value pair before ';' is used. Example: "sid=abc; Path=/" gives
         // value "abc" and name "sid". A null cookie leaves both null, and they become "" when
         // substituted below.
         if (cookie != null) {
            int pairEnd = cookie.indexOf(";");
            String firstPair = pairEnd < 0 ? cookie : cookie.substring(0, pairEnd);
            cookieParts[0] = firstPair.substring(firstPair.indexOf("=") + 1);
            cookieParts[1] = firstPair.substring(0, firstPair.indexOf("="));
         }

         String cookieValue = cookieParts[0];
         String cookieName = cookieParts[1];
         IFrameFragment fragment = (IFrameFragment)holder.holder;
         fragment.webView.setInitialScale(1);
         // Enables JavaScript, DOM storage and content access, and turns off file-URL and file
         // access for the loaded page.
         fragment.webView.getSettings().setJavaScriptEnabled(true);
         fragment.webView.getSettings().setAllowFileAccessFromFileURLs(false);
         fragment.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
         fragment.webView.getSettings().setAllowFileAccess(false);
         fragment.webView.getSettings().setAllowContentAccess(true);
         fragment.webView.getSettings().setDomStorageEnabled(true);
         fragment.webView.getSettings().setDatabaseEnabled(true);
         fragment.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
         fragment.webView.getSettings().setOffscreenPreRaster(true);
         fragment.webView.getSettings().setUseWideViewPort(true);
         fragment.webView.getSettings().setLoadWithOverviewMode(true);
         fragment.webView.getSettings().setDisplayZoomControls(false);
         fragment.webView.getSettings().setBuiltInZoomControls(true);
         fragment.webView.getSettings().setSupportZoom(false);
         fragment.webView.setWebViewClient(new WebPageClient(0, fragment));
         fragment.webView.setWebChromeClient(new ConsoleChromeClient(0, fragment));
         String urlTemplate = UserSession.instance.iframeUrl;
         // COOKIE_NAME must be replaced before COOKIE, because COOKIE is a prefix of it and would
         // otherwise turn the placeholder into the value plus "_NAME". Example:
         // "t=JWT_TOKEN&n=COOKIE_NAME&v=COOKIE" with jwt "j1" and cookie "sid=abc" gives
         // "t=j1&n=sid&v=abc". The last replaceAll strips brackets, parentheses and braces from
         // the whole URL, including the substituted values.
         String url = (urlTemplate == null ? "" : urlTemplate).replaceAll("JWT_TOKEN", jwt == null ? "" : jwt)
               .replaceAll("COOKIE_NAME", cookieName == null ? "" : cookieName)
               .replaceAll("COOKIE", cookieValue == null ? "" : cookieValue).replaceAll("[\\[\\](){}]", "");
         fragment.webView.loadUrl(url);
      }
   }

   /**
    * Id 10. Same outcome as id 3 for the details fragment: "" when too large, null on failure,
    * Base64 otherwise, always passed to submitMediaUpload. The limit is maxVideoSize when isMms is
    * true and maxUploadSize otherwise.
    */
   private void sendGifFromFragment() {
      ChatAndSMSDetailsFragment fragment = (ChatAndSMSDetailsFragment)this.target;
      Uri uri = (Uri)this.payload;
      String encoded;

      try {
         InputStream stream = fragment.getContext().getContentResolver().openInputStream(uri);
         int available = stream.available();
         // The whole file is read before the size check, so an oversized GIF is still loaded into
         // memory.
         byte[] gif = FileUtils.readAll(stream);
         AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "Original GIF size: " + available);
         boolean isMms = fragment.isMms;
         if (isMms && available > ChatAndSMSDetailsFragment.maxVideoSize || !isMms && available > ChatAndSMSDetailsFragment.maxUploadSize) {
            AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "GIF is too large to be sent");
            fragment.openScreen(fragment.getString(2131952129));
            encoded = "";
         } else {
            AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "GIF being sent with size: " + available);
            encoded = Base64.encodeToString(gif, 0);
         }
      } catch (Exception e) {
         e.printStackTrace();
         encoded = null;
      }

      fragment.submitMediaUpload(uri, encoded, "gif");
   }

   /**
    * Id 11. Sends the rule priorities in list order as indexed form fields, then always refreshes
    * the rules through fetchAnsweringRules in the finally block, even when the request throws.
    */
   private void reorderAnsweringRules() {
      String url = TextJoiner.join(new StringBuilder(), ApiClient.baseUrl, "/ns-api/");
      String params = "object=answerrule&action=reorder&domain=" + UserSession.getDomain() + "&user=" + UserSession.getSubscriberUser();
      ArrayList rules = (ArrayList)this.payload;
      for (int i = 0; i < rules.size(); i++) {
         // Example: two rules with priorities 5 and 2 append "&priority[0]=5&priority[1]=2".
         params = params + "&priority[" + i + "]=" + ((AnsweringRule)rules.get(i)).priority;
      }

      Log.d("AnsweringRuleHelper", "doInBackground: API CALL: " + params);
      try {
         ApiClient.requestWithRetry(url, params, new StackTraceCompressor(-1, 4),
               VolleyUtility.getUserAgent(((Application)((TransactionHolder)this.target).context).getApplicationContext()));
      } catch (Exception e) {
         e.printStackTrace();
         System.err.println(2131952124);
      } finally {
         ((TransactionHolder)this.target).fetchAnsweringRules();
      }

   }

   /**
    * Id 12. Payload is a Context. Stores apiversion on the shared UserSession when the response
    * has it. The residential flag is refreshed afterwards even if the version request failed.
    */
   private void fetchApiVersion() {
      Context context = (Context)this.payload;
      try {
         JSONObject version = ApiClient.fetchJsonObject("version", "version", "", VolleyUtility.getUserAgent(context), true);
         if (version.has("apiversion")) {
            UserSession.instance.apiVersion = version.getString("apiversion");
            AppUtils.logDebugDetail("API Version", UserSession.instance.apiVersion);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      UserSession session = UserSession.instance;
      DomainManager.getInstance();
      session.isResidential = DomainManager.isResidential(context);
   }

   /**
    * Id 13. Requests one page of messages for the session id in the payload, newest first. The
    * loader in the target receives the response and errors.
    */
   private void fetchMessages() {
      ChatAndSMSDetailsFragment detailsFragment = ChatAndSMSDetailsFragment.instance;
      // Uses the details fragment's context when the fragment exists and is attached, otherwise
      // the bubble activity. If both are null, no request is made.
      Context context = detailsFragment != null && detailsFragment.getContext() != null ? ChatAndSMSDetailsFragment.instance.getContext()
            : ChatAndSmsDetailsBubbleActivity.instance;

      if (context != null) {
         String url = UserSession.instance.apiBaseUrl;
         ConversationMessageLoader loader = (ConversationMessageLoader)this.target;
         String sessionId = (String)this.payload;
         HashMap<String, String> params = new HashMap<>();
         params.put("object", "message");
         params.put("action", "read");
         params.put("format", "json");
         params.put("domain", UserSession.getDomain());
         params.put("user", UserSession.getSubscriberUser());
         params.put("session_id", sessionId);
         params.put("order", "timestamp desc");
         // The first page (offset 0) asks for 50 messages and later pages for 100 starting at the
         // offset. Example: offset 0 gives limit 50, start 0; offset 50 gives limit 100, start 50.
         params.put("limit", Integer.toString(loader.loadOffset == 0 ? 50 : 100));
         params.put("start", Integer.toString(loader.loadOffset));
         AppUtils.logDebugDetail("Volley message params", params.toString());
         VolleyUtility.sendRequest(context, url, params, loader, loader, loader);
      }

   }

   /**
    * Dispatches on id. Each case returns, so exactly one task runs per call. Ids with no case fall
    * into the default drain step, which casts the payload to PollingTransport.
    */
   @Override
   public final void run() {
      switch (this.id) {
         case 0:
            onSocketConnect();
            return;
         case 1:
            onSocketNewMessage();
            return;
         case 2:
            onSocketDisconnect();
            return;
         case 3:
            encodeAndSendGif();
            return;
         case 4:
            onSocketError();
            return;
         case 5: {
            DialogStateViewModel viewModel = ((ChatEventListener)((ChatTaskRunner)this.target).target).activity.messageViewModel;
            if (viewModel != null) {
               Map presence = (Map)this.payload;
               // postValue may be called from any thread and delivers the value on the main
               // thread. A null map is replaced by an empty one.
               viewModel.dialogVisible.postValue(presence == null ? new HashMap<>() : presence);
            }
            return;
         }
         case 6:
            applyPresenceList();
            return;
         case 7:
            onPresenceUpdate();
            return;
         case 8:
            uploadGreeting();
            return;
         case 9:
            loadJwtWebView();
            return;
         case 10:
            sendGifFromFragment();
            return;
         case 11:
            reorderAnsweringRules();
            return;
         case 12:
            fetchApiVersion();
            return;
         case 13:
            fetchMessages();
            return;
         case 14: {
            // Id 14. Payload is a JSON array string of conversations. Each one becomes a
            // ConversationSession that is appended to the shared ConversationSession.sessions
            // list; nothing here clears the list first.
            String json = (String)this.payload;
            ArrayList recentSessions = ConversationSession.sessions;
            try {
               // A parse error or missing key stops the loop, but sessions already added stay, and
               // the sort and UI refresh below still run.
               JSONArray array = new JSONArray(json);
               for (int i = 0; i < array.length(); i++) {
                  JSONObject conversation = array.getJSONObject(i);
                  AppUtils.logDebugDetail("ConversationsList", conversation.toString());
                  ArrayList<String> participants = new ArrayList<>();
                  if (conversation.has("participants")
                        && !conversation.getString("participants").equalsIgnoreCase("null")) {
                     String participantsText = conversation.getString("participants").replaceAll("\\\\", "")
                           .replaceAll("^\"|\"$", "").replaceAll("\\[", "").replaceAll("\\]", "");
                     StringTokenizer tokenizer = new StringTokenizer(participantsText, ",");
                     while (tokenizer.hasMoreTokens()) {
                        participants.add(tokenizer.nextToken());
                     }
                  }
                  AppUtils.logDebugDetail("Tokenized participants", participants.toString());
                  // remote, smsani, last_timestamp, last_mesg, last_sender, last_status, muted and
                  // session_type are all required here, unlike the optional handling in id 1.
                  ConversationSession session = new ConversationSession(conversation.getString("session_id"),
                        conversation.getString("remote"), conversation.getString("smsani"),
                        conversation.getString("last_timestamp"), conversation.getString("last_mesg"),
                        conversation.getString("last_sender"), conversation.getString("last_status"),
                        conversation.getString("muted"), participants, conversation.getString("session_type"));
                  if (conversation.has("session_name")) {
                     session.pendingText = conversation.getString("session_name");
                  }
                  // Sessions whose participants fail isAllowedSender are built but left out of the
                  // list.
                  if (ConversationSession.isAllowedSender(participants)) {
                     recentSessions.add(session);
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
            AppUtils.logDebugDetail("ChatAndSMSFragment", "UCInbox calling onUpdate.");
            AppUtils.logDebugDetail("ChatAndSMS", "recentMessages has item count: " + recentSessions.size());
            // The shared list is sorted in place, before the UI is told to reload.
            recentSessions.sort(new ContactComparator(10));
            ChatAndSMSFragment chatFragment = ChatAndSMSFragment.instance;
            if (chatFragment != null) {
               // The fragment is captured in a local variable, so the posted reload uses the
               // instance seen here even if the static field changes later.
               new Handler(Looper.getMainLooper()).post(() -> chatFragment.loadNewMessages(false));
            }
            return;
         }
         case 15: {
            // Id 15. Payload is an Activity and target is a ContactListViewModel. Rebuilds
            // ContactCard.allContacts from the device contacts that have a phone number, saves
            // each contact through the repository, indexes each number in ContactCard.extras, and
            // finally posts TaskRunnable 14 to the UI thread.
            Log.d("ContactUtility", "fetchPhoneContacts() executing...");
            ArrayList phoneContacts = ContactCard.allContacts;
            if (phoneContacts != null) {
               phoneContacts.clear();
            } else {
               ContactCard.allContacts = new ArrayList<>();
            }
            Log.d("ContactUtility", "PhoneContact.myPhoneContacts cleared...");
            ArrayList<String> customNumbers = new ArrayList<>();
            Activity activity = (Activity)this.payload;
            ContentResolver contentResolver = activity.getContentResolver();
            Cursor contactCursor;
            try {
               // Without contacts permission, the SecurityException leaves the cursor null: the
               // import is skipped, but the cleared list and the completion task still follow.
               contactCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null,
                     "has_phone_number='1'", null, null);
            } catch (SecurityException e) {
               e.printStackTrace();
               contactCursor = null;
            }
            if (contactCursor != null && contactCursor.getCount() > 0) {
               while (contactCursor.moveToNext()) {
                  String[] selectionArgs = new String[1];
                  String contactId = contactCursor.getString(contactCursor.getColumnIndex("_id"));
                  selectionArgs[0] = contactId;
                  String displayName = contactCursor.getString(contactCursor.getColumnIndex("display_name"));
                  String starred = contactCursor.getString(contactCursor.getColumnIndex("starred"));
                  Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, "contact_id = ?", selectionArgs, null);
                  String homeNumber = "";
                  String workNumber = "";
                  String mobileNumber = "";
                  // data1, data2 and data3 are the number, type and label columns of the phone
                  // data table.
                  while (phoneCursor != null && phoneCursor.moveToNext()) {
                     String number = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
                     String label = phoneCursor.getString(phoneCursor.getColumnIndex("data3"));
                     int phoneType = phoneCursor.getInt(phoneCursor.getColumnIndex("data2"));
                     // Every kept number is stripped to letters and digits, with a leading '+'
                     // restored. Example: "(012) 345-6789" becomes "0123456789" and "+1 234-5"
                     // becomes "+12345".
                     if (number != null && !number.equals("") && number.length() > 0) {
                        // Home (1), mobile (2) and work (3) keep one number each, so a later row
                        // of the same type overwrites an earlier one. Custom (0) and the other
                        // handled types are appended to customNumbers as "label:number", with the
                        // label taken from the row for type 0 and from string resources otherwise.
                        // Types above 8 are ignored.
                        switch (phoneType) {
                           case 0: {
                              customNumbers.add(label + ":" + (number.charAt(0) == '+'
                                    ? "+" + number.replaceAll("[^A-Za-z0-9]", "")
                                    : number.replaceAll("[^A-Za-z0-9]", "")));
                              break;
                           }
                           case 1:
                              if (number.charAt(0) == '+') {
                                 homeNumber = "+" + number.replaceAll("[^A-Za-z0-9]", "");
                              } else {
                                 homeNumber = number.replaceAll("[^A-Za-z0-9]", "");
                              }
                              break;
                           case 2:
                              if (number.charAt(0) == '+') {
                                 mobileNumber = "+" + number.replaceAll("[^A-Za-z0-9]", "");
                                 break;
                              }
                              mobileNumber = number.replaceAll("[^A-Za-z0-9]", "");
                              break;
                           case 3:
                              if (number.charAt(0) == '+') {
                                 workNumber = "+" + number.replaceAll("[^A-Za-z0-9]", "");
                              } else {
                                 workNumber = number.replaceAll("[^A-Za-z0-9]", "");
                              }
                              break;
                           case 4: {
                              String formatted = number.charAt(0) == '+'
                                    ? "+" + number.replaceAll("[^A-Za-z0-9]", "")
                                    : number.replaceAll("[^A-Za-z0-9]", "");
                              customNumbers.add(activity.getString(2131952941) + ":" + formatted);
                              break;
                           }
                           case 5: {
                              String formatted = number.charAt(0) == '+'
                                    ? "+" + number.replaceAll("[^A-Za-z0-9]", "")
                                    : number.replaceAll("[^A-Za-z0-9]", "");
                              customNumbers.add(activity.getString(2131952159) + ":" + formatted);
                              break;
                           }
                           case 6: {
                              String formatted = number.charAt(0) == '+'
                                    ? "+" + number.replaceAll("[^A-Za-z0-9]", "")
                                    : number.replaceAll("[^A-Za-z0-9]", "");
                              customNumbers.add(activity.getString(2131952522) + ":" + formatted);
                              break;
                           }
                           case 7: {
                              // "other" numbers fill the mobile slot when it is still empty
                              if (mobileNumber.equals("")) {
                                 if (number.charAt(0) == '+') {
                                    mobileNumber = "+" + number.replaceAll("[^A-Za-z0-9]", "");
                                    break;
                                 }
                                 mobileNumber = number.replaceAll("[^A-Za-z0-9]", "");
                                 break;
                              }
                              // A number of this type becomes a custom entry only when the mobile
                              // slot is already filled. A mobile row read later still overwrites a
                              // mobile slot filled this way.
                              String formatted = number.charAt(0) == '+'
                                    ? "+" + number.replaceAll("[^A-Za-z0-9]", "")
                                    : number.replaceAll("[^A-Za-z0-9]", "");
                              customNumbers.add(activity.getString(2131952511) + ":" + formatted);
                              break;
                           }
                           case 8: {
                              String formatted = number.charAt(0) == '+'
                                    ? "+" + number.replaceAll("[^A-Za-z0-9]", "")
                                    : number.replaceAll("[^A-Za-z0-9]", "");
                              customNumbers.add(activity.getString(2131951805) + ":" + formatted);
                              break;
                           }
                           default:
                              break;
                        }
                     }
                  }
                  if (phoneCursor != null) {
                     phoneCursor.close();
                  }
                  // Emails come from the generic data table filtered by the email MIME type. They
                  // are joined with a trailing ';' each, so two emails x and y give "x;y;". A
                  // query failure leaves the list as collected so far.
                  ArrayList<String> emails = new ArrayList<>();
                  Cursor emailCursor = null;
                  try {
                     emailCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                           "contact_id=? AND mimetype='vnd.android.cursor.item/email_v2'",
                           new String[]{String.valueOf(contactId)}, "display_name ASC");
                     while (emailCursor != null && emailCursor.moveToNext()) {
                        emails.add(emailCursor.getString(emailCursor.getColumnIndex("data1")));
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
                  if (emailCursor != null) {
                     emailCursor.close();
                  }
                  StringBuilder emailBuilder = new StringBuilder();
                  for (int i = 0; i < emails.size(); i++) {
                     emailBuilder.append(emails.get(i));
                     emailBuilder.append(';');
                  }
                  String emailText = emailBuilder.toString();
                  StringBuilder customBuilder = new StringBuilder();
                  for (int i = 0; i < customNumbers.size(); i++) {
                     customBuilder.append(customNumbers.get(i));
                     customBuilder.append(";");
                  }
                  String customText = customBuilder.toString();
                  String firstName = ContactUtility.getFirstName(displayName);
                  String lastName = ContactUtility.getLastName(displayName);
                  // When getFirstName and getLastName return the same text, the last name is
                  // cleared so the name is not shown twice.
                  if (firstName.equals(lastName)) {
                     lastName = "";
                  }
                  ContactCard contact = new ContactCard(firstName, lastName, workNumber, mobileNumber, homeNumber, starred, emailText, "", "", "", "", "",
                        customText, contactId);
                  if (!customNumbers.isEmpty()) {
                     Log.d("Custom contact",
                           com.microsoft.graph.models.a_2.k("Name: ", firstName, " ", lastName, ", Customs: ")
                           .append(customNumbers.toString()).append(", Full contact: ").append(contact.describe()).toString());
                  }
                  try {
                     ContactRepository repository = ((ContactListViewModel)this.target).contactRepo;
                     // The save runs asynchronously on the shared executor, while the in-memory
                     // structures below are updated right away.
                     LinphoneActivity.executor.execute(new ContactSaveTask(repository, contact, 1));
                     // The duplicate check relies on ContactCard's equals.
                     if (!ContactCard.allContacts.contains(contact)) {
                        ContactCard.allContacts.add(contact);
                     }
                     // ContactCard.extras maps each number to the first contact that claims it. A
                     // later contact with the same number does not replace it. Custom numbers are
                     // keyed by their full "label:number" text, label included.
                     if (!workNumber.equals("")) {
                        AvlTree tree = ContactCard.extras;
                        if (!tree.containsKey(workNumber)) {
                           tree.put(workNumber, contact);
                        }
                     }
                     if (!mobileNumber.equals("")) {
                        AvlTree tree = ContactCard.extras;
                        if (!tree.containsKey(mobileNumber)) {
                           tree.put(mobileNumber, contact);
                        }
                     }
                     if (!homeNumber.equals("")) {
                        AvlTree tree = ContactCard.extras;
                        if (!tree.containsKey(homeNumber)) {
                           tree.put(homeNumber, contact);
                        }
                     }
                     if (!customNumbers.isEmpty()) {
                        for (String customNumber : customNumbers) {
                           AvlTree tree = ContactCard.extras;
                           if (!tree.containsKey(customNumber)) {
                              tree.put(customNumber, contact);
                           }
                        }
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
                  customNumbers.clear();
               }
               Log.d("ContactFragment", "Phone Contact AVLTree size: " + ContactCard.extras.size());
            }
            if (contactCursor != null) {
               contactCursor.close();
            }
            // Posted even when no contacts were read.
            activity.runOnUiThread(new TaskRunnable(14, this));
            Log.d("ContactUtility", "Phone Contact Size " + ContactCard.allContacts.size());
            return;
         }
         case 16: {
            // Id 16. Builds the title from the session name, adding the notification tag unless
            // the tag is exactly " @ ". Example: name "Team" with tag " @ 100" gives "Team @ 100",
            // and with " @ " gives "Team". Posts the notification with the circle-cropped bitmap
            // from the payload.
            NotificationImageTarget imageTarget = (NotificationImageTarget)this.target;
            boolean emptySuffix = imageTarget.notificationTag.equals(" @ ");
            String senderName = imageTarget.sessionName;
            String title = !emptySuffix ? StringBuilders.newBuilder(senderName).append(imageTarget.notificationTag).toString() : senderName;
            Bitmap bitmap = MyFirebaseMessagingService.circleCrop((Bitmap)this.payload);
            String notificationType = (String)imageTarget.image;
            Map data = imageTarget.data;
            String sessionName = (String)data.get("session_name");
            MyFirebaseMessagingService.sendMessageNotification(title, imageTarget.conversationId, imageTarget.displayName, imageTarget.messageText, bitmap,
                  notificationType, data, imageTarget.context, sessionName);
            return;
         }
         // Id 17. Performs the same steps as id 16.
         case 17: {
            NotificationImageTarget imageTarget = (NotificationImageTarget)this.target;
            boolean emptySuffix = imageTarget.notificationTag.equals(" @ ");
            String senderName = imageTarget.sessionName;
            String title = !emptySuffix ? StringBuilders.newBuilder(senderName).append(imageTarget.notificationTag).toString() : senderName;
            Bitmap bitmap = MyFirebaseMessagingService.circleCrop((Bitmap)this.payload);
            String notificationType = (String)imageTarget.image;
            Map data = imageTarget.data;
            String sessionName = (String)data.get("session_name");
            MyFirebaseMessagingService.sendMessageNotification(title, imageTarget.conversationId, imageTarget.displayName, imageTarget.messageText, bitmap,
                  notificationType, data, imageTarget.context, sessionName);
            return;
         }
         case 18: {
            // Id 18. Registers the push token in the payload with the API. Nothing is sent when
            // the token is null or empty, or when the SIP identity or domain is empty.
            AppUtils.logDebugDetail("MyFirebaseMsgService", "Push token just received from Firebase, sending it to API...");
            String token = (String)this.payload;
            Context context = (Context)this.target;
            String params;
            if (token != null && !token.equals("")) {
               // Loads the user from stored preferences when no session is in memory yet. This
               // assignment replaces the shared UserSession.instance.
               if (UserSession.instance == null) {
                  UserSession.instance = AppPrefsUtils.loadUser(context);
               }
               if (!"".equals(UserSession.instance.sipIdentity) && !"".equals(UserSession.instance.sipDomain)) {
                  // Example fields:
                  // device=sip:<identity>@<sipDomain>&user=...&domain=...&device_token=<token>&network=firebase.
                  params = com.microsoft.graph.models.a_2.j("device=", "sip:" + UserSession.instance.sipIdentity + "@" + UserSession.instance.sipDomain,
                        "&user=").append(UserSession.getSubscriberUser()).append("&domain=").append(UserSession.getDomain())
                        .append("&device_token=").append(token).append("&network=firebase").toString();
               } else {
                  params = "";
               }
            } else {
               params = "";
            }
            if (!params.equals("")) {
               AppUtils.logDebugDetail("MyFirebaseMsgService", params);
               ApiClient.fetchJsonArray("push", "create", params, VolleyUtility.getUserAgent(context), true);
            }
            return;
         }
         case 19: {
            // Id 19. Removes the view in the payload from the stack's item list and fades it to
            // alpha 0 over 400 ms. The end listener receives the stack and the view. A view
            // already removed is not animated again.
            MessageAnimatedStackView stackView = (MessageAnimatedStackView)this.target;
            ArrayList messageViews = stackView.items;
            View child = (View)this.payload;
            if (messageViews.contains(child)) {
               stackView.items.remove(child);
               child.animate().setDuration(400L).alpha(0.0F).setListener(new AnimatorEndListener(stackView, child, 1)).start();
            }
            return;
         }
         case 20:
            try {
               boolean active = false;
               JSONObject event = (JSONObject)((Object[])this.payload)[0];
               AppUtils.logDebugDetail("MeetingActivityDebug", "Socket activeSpeakerEvent, payload: " + event);
               // Only the string "1" counts as active. A missing key or any other value means
               // inactive.
               if (event.has("isActive") && event.getString("isActive").equals("1")) {
                  active = true;
               }
               String user = event.getString("user");
               VideoMeetingParticipantsFragment participantsFragment = VideoMeetingParticipantsFragment.instance;
               if (participantsFragment != null) {
                  // The participants list gets the user with every non-digit removed. Example:
                  // "sip:1005@x" gives "1005".
                  participantsFragment.setActiveSpeaker(user.replaceAll("\\D", ""), active);
               }
               Attendee attendee = MeetingActivity.findAttendee(((SocketEventListener)this.target).activity, user);
               if (attendee != null) {
                  attendee.owner = active;
               }
               // The active-speaker listener is skipped while the meeting activity is in
               // picture-in-picture mode, or when no attendee matches.
               if (attendee != null && ((SocketEventListener)this.target).activity.activeSpeakerListener != null
                     && !((SocketEventListener)this.target).activity.isInPictureInPictureMode()) {
                  ((SocketEventListener)this.target).activity.activeSpeakerListener.onActiveSpeaker(attendee);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
            return;
         case 21:
            try {
               JSONObject event = (JSONObject)((Object[])this.payload)[0];
               AppUtils.logDebugDetail("MeetingActivityDebug", "Socket onNewMessage, payload: " + event);
               // Id 21. Builds a meeting chat message. It goes to the chat fragment when that
               // fragment is resumed and the chat or chat popup is showing, and otherwise to the
               // activity's chat listener, if one is set.
               ConversationMessage chatMessage = ConversationMessage.fromJson(((SocketEventListener)this.target).activity, event);
               if (VideoMeetingChatFragment.isResumed && (((SocketEventListener)this.target).activity.showingChat
                     || ((SocketEventListener)this.target).activity.showingChatPopup) && chatMessage != null) {
                  VideoMeetingChatFragment.instance.onIncomingMessage(chatMessage);
               } else if (chatMessage != null && ((SocketEventListener)this.target).activity.chatListener != null) {
                  ((SocketEventListener)this.target).activity.chatListener.onMessage(chatMessage);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
            return;
         case 22: {
            // Id 22. Payload is a map with "jwt" and "cookie", and target is an e_2 whose holder
            // is the MeetingActivity.
            HashMap response = (HashMap)this.payload;
            android.support.v4.media.e_2 holder = (android.support.v4.media.e_2)this.target;
            // With a response, the jwt and cookie are stored on the activity and the cookie is set
            // for meetingUrl. loadMeeting is called directly only in the empty-response branch;
            // here control passes to CookieSaveCallback.
            if (!response.isEmpty()) {
               ((MeetingActivity)holder.holder).jwt = (String)response.get("jwt");
               ((MeetingActivity)holder.holder).cookie = (String)response.get("cookie");
               CookieManager cookieManager = CookieManager.getInstance();
               MeetingActivity meetingActivity = (MeetingActivity)holder.holder;
               cookieManager.setCookie(meetingActivity.meetingUrl, meetingActivity.cookie, new CookieSaveCallback(0, this));
            } else {
               MeetingActivity meetingActivity = (MeetingActivity)holder.holder;
               String storedJwt;
               // With no response, the values saved under jwt_key and cookie_key in secure
               // preferences are used instead. A read failure leaves the value null, and the
               // meeting is loaded anyway.
               try {
                  storedJwt = CallIdMapper.getString(CallIdMapper.getSecurePreferences(
                        meetingActivity.getApplicationContext()), "jwt_key", null);
               } catch (Exception e) {
                  e.printStackTrace();
                  storedJwt = null;
               }
               meetingActivity.jwt = storedJwt;
               MeetingActivity cookieActivity = (MeetingActivity)holder.holder;
               String storedCookie = null;
               try {
                  storedCookie = CallIdMapper.getString(CallIdMapper.getSecurePreferences(
                        cookieActivity.getApplicationContext()), "cookie_key", null);
               } catch (Exception e) {
                  e.printStackTrace();
               }
               cookieActivity.cookie = storedCookie;
               MeetingActivity.loadMeeting((MeetingActivity)holder.holder);
            }
            return;
         }
         case 23: {
            // Id 23. Meeting chat GIF upload, limited to maxVideoBytes. It sends "" after a
            // snackbar when too large, null when reading fails, and Base64 text otherwise.
            // uploadMedia is always called.
            VideoMeetingChatFragment chatFragment = (VideoMeetingChatFragment)this.target;
            Uri uri = (Uri)this.payload;
            String encoded = null;
            try {
               InputStream stream = chatFragment.requireContext().getContentResolver().openInputStream(uri);
               if (stream.available() > VideoMeetingChatFragment.maxVideoBytes) {
                  VideoMeetingChatFragment.showSnackbar(chatFragment.getString(2131952129));
                  encoded = "";
               } else {
                  encoded = Base64.encodeToString(FileUtils.readAll(stream), 0);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
            chatFragment.uploadMedia(uri, encoded, "gif");
            return;
         }
         // Id 24. Reports on the socket in the payload that no transport could be used.
         case 24:
            ((SocketTarget)this.payload).emit("error", new EngineIOException("No transports available"));
            return;
         case 25: {
            // Id 25. Closes the socket as "forced close" first, then schedules the transport's own
            // close on the event thread.
            SocketTarget socket = (SocketTarget)this.payload;
            socket.onClose("forced close", null);
            SocketTarget.logger.fine("socket closing - telling transport to close");
            Transport transport = socket.transport;
            EventThread.exec(new EmitterTask(transport, 1));
            return;
         }
         case 26:
            // Id 26. Writes only when readyState is 2, which the error message ties to an open
            // transport. Otherwise, and on a ResponseException, a RuntimeException leaves run().
            if (((Transport)this.target).readyState != 2) {
               throw new RuntimeException("Transport not open");
            }
            try {
               ((Transport)this.target).write((Packet[])this.payload);
               return;
            } catch (ResponseException e) {
               throw new RuntimeException(e);
            }
         case 27:
            PollingTransport.logger.fine("paused");
            ((PollingTransport)this.payload).readyState = 4;
            ((Runnable)((ChatTaskRunner)this.target).payload).run();
            return;
         case 28: {
            // Id 28. Target is a PollingTransport, and payload is the Runnable to run after
            // pausing. readyState 4 is set at once and again in id 27.
            PollingTransport polling = (PollingTransport)this.target;
            polling.readyState = 4;
            ChatTaskRunner onPaused = new ChatTaskRunner(this, 27, polling);
            boolean isPolling = polling.polling;
            // When no poll is running and the transport is writable, it pauses immediately;
            // otherwise it waits for the pending events.
            if (!isPolling && polling.writable) {
               onPaused.run();
            } else {
               // counts the pending poll and write; the listeners run onPaused once both are done
               int[] pending = {0};
               // Example: polling with the transport still writable registers only the
               // pollComplete listener, so pending reaches 1.
               if (isPolling) {
                  PollingTransport.logger.fine("we are currently polling - waiting to pause");
                  pending[0]++;
                  polling.once("pollComplete", new PauseListener(pending, onPaused, 0));
               }
               if (!polling.writable) {
                  PollingTransport.logger.fine("we are currently writing - waiting to pause");
                  pending[0]++;
                  polling.once("drain", new PauseListener(pending, onPaused, 1));
               }
            }
            return;
         }
         default: {
            PollingTransport polling = (PollingTransport)this.payload;
            polling.writable = true;
            polling.emit("drain");
            return;
         }
      }
   }
}
