/*
 * Tests ServerRequest's handling of several replies against a local HTTP server that stands in for
 * the backend. A test sets the body to answer, sends one request and then checks the callback,
 * toast, dialog or started activity. The server records the decoded form fields of each request in
 * received. The callback stores what it was given in heard and heardError. heardError is a Boolean
 * left null until the callback runs, so a null after the wait means ServerRequest did not call
 * back.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fennotro.data.Global;
import com.fennotro.data.PKDF2Hashing;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** ServerRequest against a server that answers whatever body a test sets. */
public class ServerRequestTest extends BackendTest {
    private HttpServer server;
    private String reply;
    private final Map<String, String> received = new HashMap<>();
    private String heard;
    private Boolean heardError;
    private Activity activity;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The body is split on & and each pair only on its first =, so a value containing =
            // stays whole before it is URL-decoded.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                received.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // A plain Activity is passed as both of ServerRequest's first two arguments; toasts,
        // dialogs and started intents are then read through Robolectric.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void send(String url) {
        HashMap<String, String> params = new HashMap<>();
        // The number is handed in encrypted; the first test shows it arrives in the sent JSON in
        // plain form.
        params.put("number", Global.encrypt("9876500001"));
        new ServerRequest(activity, activity, url, params, (response, isError) -> {
            heard = response;
            heardError = isError;
        }, false).execute();
    }

    private void answer(String body) {
        reply = body;
        send("http://localhost:" + server.getAddress().getPort() + "/x");
        // The wait ends once the request has reached the server and an outcome a test checks has
        // happened: the callback ran, a toast appeared or an activity was started.
        waitFor(() -> !received.isEmpty() && (heardError != null || ShadowToast.getLatestToast() != null
                || shadowOf(activity).peekNextStartedActivity() != null));
    }

    @Test
    public void sendsTheEncryptedFieldsWithTheirHashAndHandsOnTheReply() throws Exception {
        answer(Global.encrypt("{\"balance\":\"10\"}"));
        assertEquals("{\"balance\":\"10\"}", heard);
        assertEquals(false, heardError);

        // data must decrypt to the JSON that was sent, and hash must be PKDF2Hashing's hash of
        // that JSON; ServerRequest also adds the API key as securityToken.
        String json = Global.decrypt(received.get("data"));
        assertEquals(PKDF2Hashing.generateHash(json), received.get("hash"));
        JSONObject sent = new JSONObject(json);
        assertEquals("9876500001", sent.getString("number"));
        assertEquals(BuildConfig.API_KEY, sent.getString("securityToken"));
    }

    @Test
    public void anInvalidHashIsAnInvalidRequest() {
        answer(Global.encrypt(ResponseCodes.INVALID_HASH.toString()));
        // For INVALID_HASH the user sees the invalid-request toast, and the callback gets an empty
        // response flagged as an error.
        assertEquals(activity.getString(R.string.invalid_request), ShadowToast.getTextOfLatestToast());
        assertEquals("", heard);
        assertTrue(heardError);
    }

    @Test
    public void aTimedOutSessionAsksForThePin() {
        answer(Global.encrypt(ResponseCodes.SESSION_TIMED_OUT.toString()));
        assertTrue(heardError);
        assertEquals(EnterPIN.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeactivatedAccountIsLoggedOut() {
        // Saved login data and a token are set first, so the test can see that the deactivated
        // reply clears both.
        activity.getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit().putString("password", Global.encrypt("secret")).commit();
        Global.TOKEN = "token";
        answer(Global.encrypt(ResponseCodes.CUSTOMER_DEACTIVE.toString()));
        assertEquals(activity.getString(R.string.your_account_has_been_deactivated), ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        // The home screen is started with CLEAR_TASK, and the callback is never called.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", Global.TOKEN);
        assertTrue(activity.getSharedPreferences("login_pref", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(heardError);
    }

    @Test
    public void aLowLedgerIsOnlyToldToTheUser() {
        answer(Global.encrypt(ResponseCodes.LEDGER_BALANCE_LOW.toString()));
        assertEquals(activity.getString(R.string.ledger_error_msg), ShadowToast.getTextOfLatestToast());
        // LEDGER_BALANCE_LOW only shows a toast; heardError staying null shows the callback was
        // skipped.
        assertNull(heardError);
    }

    @Test
    public void aReplyThatDoesNotDecryptShowsTheErrorDialog() {
        // A body that is not encrypted text fails to decrypt; the callback gets an empty error
        // response and an error dialog is left showing.
        answer("not encrypted");
        assertEquals("", heard);
        assertTrue(heardError);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aNetworkFailureIsExplained() throws Exception {
        int port = server.getAddress().getPort();
        // Stopping the server before sending makes the connection fail; the wait is on the
        // callback alone because no request can reach received.
        server.stop(0);
        send("http://localhost:" + port + "/x");
        waitFor(() -> heardError != null);
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals("", heard);
    }
}
