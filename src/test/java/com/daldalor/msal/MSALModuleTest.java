/*
 * Exercises the MSAL bridge module along the path JavaScript uses: the module is taken from the
 * package's native module list, and each call gets a fresh promise whose outcome is recorded in
 * two fields for the assertions to read. The calls depend on order: configure must run before
 * login, and login before assureToken or allAccounts, or the promise rejects with the codes that
 * errorPathsReject checks. Tokens come back as maps carrying accountId, token, expire, scopes and
 * resource.
 */
package com.daldalor.msal;

import static org.junit.Assert.*;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The MSAL module, as the package hands it to JavaScript, over the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MSALModuleTest {

    /**
     * The scope passed as serverAPI; login and the "server" resource are expected to report
     * exactly this one scope.
     */
    private static final String SERVER_SCOPE = "api://test-server/access";

    /**
     * Outcome of the latest promise: resolved holds the resolve arguments and rejected the first
     * reject argument as a map. promise() clears both before each call, so values left by an
     * earlier call cannot pass an assertion.
     */
    private MSALModule module;
    private Object[] resolved;
    private ReadableMap rejected;

    @Before
    public void setUp() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // Takes the first module the package creates; if that is not an MSALModule, the cast
        // throws ClassCastException.
        module = (MSALModule) new MSALPackage().createNativeModules(context).get(0);
    }

    /** A promise as the bridge makes one for JavaScript; it keeps how it settled. */
    private Promise promise() {
        resolved = null;
        rejected = null;
        return new PromiseImpl(args -> resolved = args, args -> rejected = (ReadableMap) args[0]);
    }

    /**
     * Builds a full configure map, leaving out the one key named by omitted; null leaves nothing
     * out. additionalScopes is User.Read in every case.
     */
    private static ReadableMap options(String omitted) {
        JavaOnlyMap options = new JavaOnlyMap();
        String[][] entries = {{"clientId", "test-client"}, {"tenant", "test-tenant"},
                {"redirectUri", "msauth://com.daldalor.test/callback"}, {"serverAPI", SERVER_SCOPE}};
        for (String[] entry : entries) {
            if (!entry[0].equals(omitted)) {
                options.putString(entry[0], entry[1]);
            }
        }
        options.putArray("additionalScopes", JavaOnlyArray.of("User.Read"));
        return options;
    }

    /**
     * Configures with those options, logs in and returns the credentials map. If login rejected,
     * resolved is null and indexing it throws NullPointerException.
     */
    private ReadableMap login(String omitted) {
        module.configure(options(omitted), promise());
        module.login(promise());
        return (ReadableMap) resolved[0];
    }

    /**
     * Checks that the latest promise rejected rather than resolved, with exactly that code and
     * message.
     */
    private void assertRejected(String code, String message) {
        assertNull(resolved);
        assertEquals(code, rejected.getString("code"));
        assertEquals(message, rejected.getString("message"));
    }

    @Test
    public void configureResolves() {
        module.configure(options(null), promise());
        assertNull(rejected);
        // configure resolves with a single null value, so resolved is set but its first item is
        // null.
        assertNull(resolved[0]);
    }

    @Test
    public void loginResolvesCredentials() {
        ReadableMap credentials = login(null);
        // With serverAPI set, login asks only for the server scope and labels the token server;
        // expire is a millisecond timestamp later than now.
        assertFalse(credentials.getString("accountId").isEmpty());
        assertFalse(credentials.getString("token").isEmpty());
        assertTrue(credentials.getDouble("expire") > System.currentTimeMillis());
        assertEquals(Arrays.asList(SERVER_SCOPE), credentials.getArray("scopes").toArrayList());
        assertEquals("server", credentials.getString("resource"));
    }

    @Test
    public void assureTokenForServerAndGraph() {
        String accountId = login(null).getString("accountId");

        // assureToken takes a resource name and a second string, left empty here; the server token
        // must belong to the account from login.
        module.assureToken("server", "", promise());
        ReadableMap server = (ReadableMap) resolved[0];
        assertEquals(accountId, server.getString("accountId"));
        assertEquals(Arrays.asList(SERVER_SCOPE), server.getArray("scopes").toArrayList());
        assertEquals("server", server.getString("resource"));

        // graph scopes were not granted at login: the silent request needs the interactive one
        module.assureToken("graph", "", promise());
        ReadableMap graph = (ReadableMap) resolved[0];
        assertEquals(accountId, graph.getString("accountId"));
        assertEquals(Arrays.asList("User.Read"), graph.getArray("scopes").toArrayList());
        assertEquals("graph", graph.getString("resource"));
        // The graph token must differ from the server token, so a separate request has to have
        // been made.
        assertNotEquals(server.getString("token"), graph.getString("token"));
    }

    @Test
    public void logoutSignsOut() {
        login(null);
        // After logout there is no account, so a later token request rejects in the same way as
        // when no one has signed in.
        module.logout("");
        module.assureToken("server", "", promise());
        assertRejected("msal_internal_error", "user must be connected");
    }

    @Test
    public void allAccountsListsTheSignedInAccount() {
        String accountId = login(null).getString("accountId");
        module.allAccounts(promise());
        ReadableArray accounts = (ReadableArray) resolved[0];
        // allAccounts resolves with an array of account IDs; after one login it holds only that
        // ID.
        assertEquals(Arrays.asList(accountId), accounts.toArrayList());
    }

    @Test
    public void withoutServerApiEveryTokenIsForGraph() {
        // Without serverAPI, login falls back to the additional scopes and labels the token graph,
        // and a request for the server resource also returns a graph token.
        ReadableMap credentials = login("serverAPI");
        assertEquals("graph", credentials.getString("resource"));
        assertEquals(Arrays.asList("User.Read"), credentials.getArray("scopes").toArrayList());

        module.assureToken("server", "", promise());
        assertEquals("graph", ((ReadableMap) resolved[0]).getString("resource"));
    }

    @Test
    public void configureAgainRequestsOnlyItsOwnScopes() {
        // A second configure with more scopes must replace the earlier set rather than add to it:
        // login then reports both scopes, and configuring again with the default options brings
        // the list back to User.Read alone.
        login("serverAPI");
        JavaOnlyMap options = (JavaOnlyMap) options("serverAPI");
        options.putArray("additionalScopes", JavaOnlyArray.of("User.Read", "Mail.Read"));
        module.configure(options, promise());
        module.login(promise());
        assertEquals(Arrays.asList("User.Read", "Mail.Read"), ((ReadableMap) resolved[0]).getArray("scopes").toArrayList());
        assertEquals(Arrays.asList("User.Read"), login("serverAPI").getArray("scopes").toArrayList());
    }

    @Test
    public void errorPathsReject() {
        // Before any configure, login and allAccounts both reject with config_error.
        module.login(promise());
        assertRejected("config_error", "provider is required");
        module.allAccounts(promise());
        assertRejected("config_error", "provider is required");

        // Each missing required option makes configure reject with its own message; serverAPI is
        // optional, as withoutServerApiEveryTokenIsForGraph shows.
        module.configure(options("clientId"), promise());
        assertRejected("config_error", "ClientID is required");
        module.configure(options("tenant"), promise());
        assertRejected("config_error", "tenant is required");
        module.configure(options("redirectUri"), promise());
        assertRejected("config_error", "redirectUri is required");

        // Configured but not signed in: assureToken rejects with a fixed message, and allAccounts
        // is checked only for its code.
        module.configure(options(null), promise());
        module.assureToken("server", "", promise());
        assertRejected("msal_internal_error", "user must be connected");
        module.allAccounts(promise());
        assertEquals("msal_internal_error", rejected.getString("code"));
        assertNull(resolved);

        module.login(promise());
        // Once signed in, a resource name other than server or graph rejects with config_error.
        module.assureToken("calendar", "", promise());
        assertRejected("config_error", "resource calendarnot available");
    }
}
