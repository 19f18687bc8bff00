/*
 * Combines several roles, chosen by one integer mode. Static helpers match a package's single
 * signing certificate against known certificate lists. There is a lazily created singleton, a
 * builder for a data-transport dependency graph, a Volley error listener that escalates failed
 * token refreshes, and a Glide loader factory for media-store thumbnails. The mode set by the
 * constructor decides both which branch onErrorResponse runs and which loader build returns.
 * Failed refreshes chain through modes: a mode 7 listener may send a password token request whose
 * own error listener has mode 8, which falls to the default branch and sends the user to login.
 */
package app.cert;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_PackageNameFactory;
import com.bumptech.glide.load.model.stream.MediaStoreImageThumbLoader;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import app.util.CallIdMapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager_Factory;
import android.util.Log;

import b1.K_2;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer_Factory;
import com.lanralin.snapmobileandroid.utilities.AuthTokenRequest;
import com.lanralin.snapmobileandroid.utilities.TokenRefreshWorker;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Provider;

import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.MediaStoreVideoThumbLoader;
import com.google.android.datatransport.runtime.ExecutionModule_ExecutorFactory;
import com.google.android.datatransport.runtime.TransportRuntime_Factory;
import com.google.android.datatransport.runtime.backends.CreationContextFactory_Factory;
import com.google.android.datatransport.runtime.backends.MetadataBackendRegistry_Factory;
import com.google.android.datatransport.runtime.dagger.internal.DoubleCheck;
import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.InstanceFactory;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler_Factory;
import com.google.android.datatransport.runtime.scheduling.SchedulingConfigModule_ConfigFactory;
import com.google.android.datatransport.runtime.scheduling.SchedulingModule_WorkSchedulerFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_DbNameFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_SchemaVersionFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_StoreConfigFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore_Factory;
import com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory;
import com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory;

import app.logging.AppUtils;
import auth.ServiceManager;
import app.api.ApiClient;
import text.TextJoiner;

/**
 * Both interfaces read the same mode field, so an instance built for one role still answers the
 * other; callers must pick a constructor whose mode suits the use.
 */
public final class AuthRefreshErrorListener implements ModelLoaderFactory, Response.ErrorListener {
    /**
     * Process-wide singleton, set once under the class lock in getInstance and never cleared.
     */
    public static AuthRefreshErrorListener instance;
    public Context context;
    /**
     * Branch selector: 6, 7 and anything else choose the error-recovery path; 2 versus anything
     * else chooses the thumbnail loader.
     */
    public int mode;

    /**
     * Mode 4 matches no explicit case in either switch, and context stays null, so buildGraph
     * throws for such an instance.
     */
    public AuthRefreshErrorListener() {
        this.mode = 4;
    }

    public AuthRefreshErrorListener(int i) {
        this();
        this.mode = 4;
    }

    /**
     * Stores the application context rather than the caller's and uses mode 0; this is the form
     * getInstance creates.
     */
    public AuthRefreshErrorListener(Context context) {
        this.mode = 0;
        this.context = context.getApplicationContext();
    }

    /**
     * Keeps the context exactly as given; onErrorResponse uses this form to create the mode 8
     * password-refresh listener.
     */
    public AuthRefreshErrorListener(Context context, int i) {
        this.mode = i;
        this.context = context;
    }

    /**
     * Returns the first candidate equal to the package's signing certificate. It returns null when
     * signatures are missing, when there is not exactly one, or when none match. A zero-length
     * array also fails the length check and logs the same warning.
     */
    public static final CertificateData findMatchingCertificate(PackageInfo packageInfo, CertificateData... certificates) {
        Signature[] signatures = packageInfo.signatures;
        if (signatures != null) {
            if (signatures.length != 1) {
                Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
                return null;
            }
            // Matching goes through CertificateData.equals, so a candidate whose 25-byte prefix
            // hash differs is rejected before any full byte comparison.
            ByteCertificate byteCertificate = new ByteCertificate(packageInfo.signatures[0].toByteArray());
            for (int index = 0; index < certificates.length; index++) {
                if (certificates[index].equals(byteCertificate)) {
                    return certificates[index];
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Returns false for a null package or one with no signatures. allowAllCertificates chooses
     * between checking every entry of o_2.a and only its first entry. Example: the Play services
     * package passed with true, but whose flags share no bit with 129, is checked against o_2.a[0]
     * alone.
     */
    public static final boolean hasKnownSignature(PackageInfo packageInfo, boolean allowAllCertificates) {
        PackageInfo checkedInfo;
        if (allowAllCertificates) {
            if (packageInfo == null) {
                checkedInfo = null;
            } else {
                // The Play Store and Play services packages only get the full certificate list when they are system apps.
                if ("com.android.vending".equals(packageInfo.packageName) || "com.google.android.gms".equals(packageInfo.packageName)) {
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    // This can only narrow the choice: a true input may become false, never the
                    // reverse.
                    allowAllCertificates = applicationInfo != null && (applicationInfo.flags & 129) != 0;
                }
                checkedInfo = packageInfo;
            }
        } else {
            checkedInfo = packageInfo;
        }
        // packageInfo is tested again because checkedInfo is null exactly when packageInfo is
        // null.
        return packageInfo != null && checkedInfo.signatures != null
                && (allowAllCertificates ? findMatchingCertificate(checkedInfo, o_2.a) : findMatchingCertificate(checkedInfo, o_2.a[0])) != null;
    }

    /**
     * The class lock prevents two instances from being created. The first caller's context also
     * seeds p_2.c unless it is already set; in that case a warning is logged and the existing
     * value is kept.
     */
    public static AuthRefreshErrorListener getInstance(Context context) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(context);
        synchronized (AuthRefreshErrorListener.class) {
            if (instance == null) {
                KeyedCertificate keyedCertificate = p_2.a;
                synchronized (p_2.class) {
                    if (p_2.c == null) {
                        p_2.c = context.getApplicationContext();
                    } else {
                        Log.w("GoogleCertificates", "GoogleCertificates has been initialized already");
                    }
                }
                // Later calls ignore their context argument and return this first instance.
                instance = new AuthRefreshErrorListener(context);
            }
        }
        return instance;
    }

    /**
     * Wires the transport runtime's factories into a new a2.k_2 and the K_2 uploader module, which
     * share providers. The DoubleCheck wrappers make the executor, backend registry, package-name,
     * event-store and runtime providers memoize their first value. A context is required, so only
     * instances from a context constructor can call this.
     */
    public final a2.k_2 buildGraph() {
        Context context = this.context;
        if (context != null) {
            a2.k_2 component = new a2.k_2();
            component.b = DoubleCheck.provider(ExecutionModule_ExecutorFactory.create());
            Factory contextHolder = InstanceFactory.create(context);
            component.d = contextHolder;
            TimeModule_EventClockFactory clock = TimeModule_EventClockFactory.create();
            TimeModule_UptimeClockFactory timer = TimeModule_UptimeClockFactory.create();
            CreationContextFactory_Factory backendFactory = new CreationContextFactory_Factory(contextHolder, clock, timer);
            component.e = DoubleCheck.provider(new MetadataBackendRegistry_Factory(contextHolder, backendFactory));
            Provider contextHolder2 = component.d;
            EventStoreModule_DbNameFactory schedulerClock = EventStoreModule_DbNameFactory.create();
            EventStoreModule_SchemaVersionFactory schedulerTimer = EventStoreModule_SchemaVersionFactory.create();
            component.g = new SchemaManager_Factory(contextHolder2, schedulerClock, schedulerTimer);
            Provider storeProvider = DoubleCheck.provider(new EventStoreModule_PackageNameFactory(contextHolder2));
            EventStoreModule_StoreConfigFactory schedulerConfig = EventStoreModule_StoreConfigFactory.create();
            Provider timedFactory = component.g;
            // This one event-store provider is handed to the scheduler, uploader and initializer
            // several times over, so all of them work on the same memoized store.
            Provider sharedProvider = DoubleCheck.provider(new SQLiteEventStore_Factory(clock, timer, schedulerConfig, timedFactory, storeProvider));
            component.k = sharedProvider;
            SchedulingConfigModule_ConfigFactory clockFactory = new SchedulingConfigModule_ConfigFactory(clock);
            Provider contextHolder3 = component.d;
            SchedulingModule_WorkSchedulerFactory workFactory = new SchedulingModule_WorkSchedulerFactory(contextHolder3, sharedProvider, clockFactory, timer);
            Provider baseProvider = component.b;
            Provider backendProvider = component.e;
            // Order matters: workFactory and sharedProvider must exist before the scheduler,
            // uploader and initializer that take them.
            Provider schedulerFactory = new DefaultScheduler_Factory(baseProvider, backendProvider, workFactory, sharedProvider, sharedProvider);
            K_2 uploaderModule = new K_2();
            uploaderModule.b = contextHolder3;
            uploaderModule.d = backendProvider;
            uploaderModule.e = sharedProvider;
            uploaderModule.g = workFactory;
            uploaderModule.k = baseProvider;
            uploaderModule.n = sharedProvider;
            uploaderModule.p = clock;
            uploaderModule.q = timer;
            uploaderModule.r = sharedProvider;
            WorkInitializer_Factory initializerFactory = new WorkInitializer_Factory(baseProvider, sharedProvider, workFactory, sharedProvider);
            component.n = DoubleCheck.provider(new TransportRuntime_Factory(clock, timer, schedulerFactory, uploaderModule, initializerFactory));
            return component;
        }
        // Reached when the listener was built without a context, for example through the
        // no-argument constructor.
        throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        // Each branch first logs what the error offers: headers (and, in modes 6 and 7, the status
        // code) when a network response with headers exists, else the message alone, else nothing.
        switch (this.mode) {
            case 6: {
                NetworkResponse networkResponse;
                Map headers;
                if (volleyError != null && (networkResponse = volleyError.networkResponse) != null && (headers = networkResponse.headers) != null) {
                    AppUtils.logErrorDetail("Auth Refresh Volley Error", volleyError.getMessage() + " " + headers.toString() + ", code: " + networkResponse.statusCode);
                } else if (volleyError != null && volleyError.getMessage() != null) {
                    AppUtils.logErrorDetail("Auth Refresh Volley error", volleyError.getMessage());
                }
                AppUtils.logDebugDetail("Refresh Auth Tokens Failed", "Trying to retrieve with password");
                Context context = this.context;
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(2131952905), 0);
                String serverUrl = ApiClient.baseUrl;
                // A non-empty ApiClient.baseUrl wins; otherwise the token path is combined by
                // a_2.c with the value stored in preferences, which defaults to empty.
                String tokenUrl = serverUrl != null && !serverUrl.equals("")
                        ? TextJoiner.join(new StringBuilder(), ApiClient.baseUrl, "oauth2/token/")
                        : com.microsoft.graph.models.a_2.c(CallIdMapper.getString(sharedPreferences, context.getString(2131952900), ""),
                        "oauth2/token/");
                // When the URL check fails, nothing is sent and handling ends here.
                if (TokenRefreshWorker.isValidUrl(tokenUrl)) {
                    RequestQueue requestQueue = ApiClient.newRequestQueue(context);
                    // Mode 6 uses a fresh request queue and a lambda that only logs, so a failed
                    // password attempt here never reaches the login screen, unlike mode 7.
                    StringRequest authTokenRequest = new AuthTokenRequest(tokenUrl, new ServiceManager(context, false),
                            error -> AppUtils.logErrorDetail("Auth Refresh Password Volley error", String.valueOf(error.getMessage())), context, 0);
                    authTokenRequest.setRetryPolicy(VolleyUtility.createRetryPolicy());
                    requestQueue.add(authTokenRequest);
                }
                return;
            }
            // Mode 7 picks recovery by the stored login_type. The value google, ignoring case,
            // retries silent Google sign-in; any other value, or a null context, retries with the
            // password.
            case 7: {
                NetworkResponse networkResponse;
                Map headers;
                if (volleyError != null && (networkResponse = volleyError.networkResponse) != null && (headers = networkResponse.headers) != null) {
                    AppUtils.logErrorDetail("Auth Refresh Volley Error", volleyError.getMessage() + " " + headers.toString() + ", code: " + networkResponse.statusCode);
                } else if (volleyError != null && volleyError.getMessage() != null) {
                    AppUtils.logErrorDetail("Auth Refresh Volley error", volleyError.getMessage());
                }
                Context context = this.context;
                ArrayList arrayList = VolleyUtility.pendingRequests;
                if (context == null || !CallIdMapper.getString(context.getSharedPreferences(context.getString(2131952905), 0), "login_type", "")
                        .equalsIgnoreCase("google")) {
                    AppUtils.logDebugDetail("Refresh Auth Tokens Failed", "Trying to retrieve with password");
                    Context context2 = this.context;
                    // The shared VolleyUtility queue is created on first need and reused
                    // afterwards.
                    if (VolleyUtility.requestQueue == null) {
                        VolleyUtility.requestQueue = ApiClient.newRequestQueue(context2);
                    }
                    SharedPreferences sharedPreferences = context2.getSharedPreferences(context2.getString(2131952905), 0);
                    String serverUrl = ApiClient.baseUrl;
                    String tokenUrl = serverUrl != null && !serverUrl.equals("")
                            ? TextJoiner.join(new StringBuilder(), ApiClient.baseUrl, "oauth2/token/")
                            : com.microsoft.graph.models.a_2.c(CallIdMapper.getString(sharedPreferences, context2.getString(2131952900),
                            ""), "oauth2/token/");
                    if (VolleyUtility.isValidUrl(tokenUrl)) {
                        // Its error listener has mode 8, which lands in the default branch, so a
                        // failed password refresh ends with kickToLogin.
                        StringRequest authTokenRequest = new AuthTokenRequest(tokenUrl, new ServiceManager(context2, true),
                                new AuthRefreshErrorListener(context2, 8), context2, 1);
                        authTokenRequest.setRetryPolicy(VolleyUtility.createRetryPolicy());
                        VolleyUtility.requestQueue.add(authTokenRequest);
                    }
                } else {
                    AppUtils.logDebugDetail("Refresh Auth Tokens Failed", "Trying to retrieve with Google SSO");
                    VolleyUtility.signInSilently(this.context);
                }
                return;
            }
            // Reached by mode 8 and by every mode other than 6 and 7, including 4 and 0.
            default: {
                NetworkResponse networkResponse;
                Map headers;
                if (volleyError != null && (networkResponse = volleyError.networkResponse) != null && (headers = networkResponse.headers) != null) {
                    AppUtils.logErrorDetail("Auth Refresh Password Volley Error", volleyError.getMessage() + " " + headers.toString());
                } else if (volleyError != null && volleyError.getMessage() != null) {
                    AppUtils.logErrorDetail("Auth Refresh Password Volley error", volleyError.getMessage());
                }
                AppUtils.logDebugDetail("Refresh Auth Tokens With Password Failed", "Kicking to login");
                VolleyUtility.kickToLogin(this.context);
                return;
            }
        }
    }

    /**
     * Mode 2 yields the image thumbnail loader; every other mode, including 4 and 0, yields the
     * video one. The factory argument is unused.
     */
    @Override
    public final ModelLoader build(MultiModelLoaderFactory factory) {
        switch (this.mode) {
            case 2:
                return new MediaStoreImageThumbLoader(this.context);
            default:
                return new MediaStoreVideoThumbLoader(this.context);
        }
    }

    /**
     * No resources are held, so there is nothing to release.
     */
    @Override
    public final void teardown() {
    }
}
