/*
 * Runs the Request tab against a local JDK HttpServer that records what it receives, checking the
 * method, headers and body sent, how the Response tab shows code, time, headers and a formatted
 * page, and what history keeps. Other tests cover editing and deleting header and body rows, the
 * toasts for a refused connection and a timeout, the drawer entry that clears the response, and
 * how the stored cache setting changes sends. serve fills the shared received map and hits
 * counter; form and the add helpers drive the dialogs, and send waits until a code or a page
 * appears.
 */
package com.sn.restandroid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sn.restandroid.AppTest;
import com.sn.restandroid.R;
import com.sn.restandroid.database.HistoryDao;
import com.sn.restandroid.models.history.History;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Sending a REST request from the Request tab and reading the reply on the Response tab.
 */
public class RequestFragmentTest extends AppTest {

    /**
     * Written from the server thread, hence a concurrent map; each request overwrites the keys, so
     * it reflects the last request.
     */
    private final Map<String, String> received = new ConcurrentHashMap<>();
    /**
     * Counts requests that reach the server, which tells cached answers from real calls.
     */
    private final AtomicInteger hits = new AtomicInteger();

    @Test
    public void sendsTheFormAndShowsTheReply() throws Exception {
        String url = serve(200, "{\"ok\":true}", null);
        startMain();
        // Method index 1 sends POST and protocol index 0 gives http, as the checks below show.
        form(1, url);
        // Type 6 keeps the key as typed; type 2 turns key and value into an Authorization Basic
        // header.
        addHeader(6, "X-Test", "yes");
        addHeader(2, "ann", "s:cret");
        type(R.id.editTextBodyRaw, "{\"a\":1}");
        send();

        assertEquals("POST", received.get("method"));
        // The JDK server normalises header names, so X-Test arrives as X-test.
        assertEquals("yes", received.get("X-test"));
        // The Basic value is encoded from the typed key and value, with the colon inside the value
        // kept.
        assertEquals("Basic YW5uOnM6Y3JldA==", received.get("Authorization"));
        assertEquals("{\"a\":1}", received.get("body"));
        assertEquals(1, activity.getViewPager().getCurrentItem());
        assertEquals("200", text(R.id.textViewCode));
        assertFalse(text(R.id.textViewTime).isEmpty());
        View headers = activity.findViewById(R.id.textHeaders);
        // Response headers start collapsed, and each tap on the label toggles them.
        assertEquals(View.GONE, headers.getVisibility());
        click(R.id.textClickHeaders);
        assertEquals(View.VISIBLE, headers.getVisibility());
        assertTrue(text(R.id.textHeaders).contains("\"X-reply\": \"here\""));
        click(R.id.textClickHeaders);
        assertEquals(View.GONE, headers.getVisibility());
        // A JSON reply is pretty-printed with a two-space indent before it reaches the web view.
        assertEquals("{\n  \"ok\": true\n}", page());

        waitFor(() -> !HistoryDao.getAllHistory().isEmpty()
                && HistoryDao.getAllHistory().get(0).getUrl().equals("http://" + url));
        History history = HistoryDao.getAllHistory().get(0);
        assertEquals("POST", history.getHttpMethod());
        assertEquals("{\"a\":1}", history.getBody());
        // Both headers are stored: the custom one and the Authorization one.
        assertEquals(2, history.getHeaders().size());
    }

    @Test
    public void basicHeaderIsKeptEncodedAndEditedDecoded() throws Exception {
        startMain();
        // The Basic header lands at position 0 and the custom header at 1.
        addHeader(2, "ann", "s:cret");
        addHeader(6, "X-Test", "yes");
        RecyclerView rows = activity.findViewById(R.id.recyclerViewHeaders);
        assertEquals("Authorization", rowText(rows, 0, R.id.tv_key));
        assertEquals("Basic YW5uOnM6Y3JldA==", rowText(rows, 0, R.id.tv_value));

        // Editing a Basic row reopens the dialog on type 2 with key and value as first typed, not
        // the encoded header.
        rowClick(rows, 0, R.id.iv_edit);
        View dialog = dialogView(R.string.add_header);
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.spinnerHeaderType)).getSelectedItemPosition());
        assertEquals("ann", ((TextView) dialog.findViewById(R.id.editTextHeaderKey)).getText().toString());
        assertEquals("s:cret", ((TextView) dialog.findViewById(R.id.editTextHeaderValue)).getText().toString());
        ((TextView) dialog.findViewById(R.id.editTextHeaderValue)).setText("pw");
        dialog.findViewById(R.id.buttonHeaderOk).performClick();
        idle();
        // Saving the edit encodes again with the new value.
        assertEquals("Basic YW5uOnB3", rowText(rows, 0, R.id.tv_value));

        rowClick(rows, 1, R.id.iv_edit);
        assertEquals("X-Test", ((TextView) dialogView(R.string.add_header)
                .findViewById(R.id.editTextHeaderKey)).getText().toString());
        // Deleting row 0 and then tapping row 1's stale delete removes only row 0, leaving X-Test
        // as the single row.
        quickDeletes(rows, 0, 1);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("X-Test", rowText(rows, 0, R.id.tv_key));
    }

    @Test
    public void keyValueBodyIsSentAsJsonAndGetAndHeadHideTheBody() throws Exception {
        String url = serve(200, "plain", null);
        startMain();
        View body = activity.findViewById(R.id.linearLayoutBody);
        // The body section starts hidden; method 4 keeps it hidden, and method 2, which arrives as
        // PUT below, shows it.
        assertEquals(View.GONE, body.getVisibility());
        form(4, url);
        assertEquals(View.GONE, body.getVisibility());
        form(2, url);
        assertEquals(View.VISIBLE, body.getVisibility());
        // Raw is the starting mode: the key-value list stays hidden until Key Value is chosen,
        // which then hides the raw text.
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerViewBody).getVisibility());
        click(R.id.radioButtonKeyValue);
        assertEquals(View.GONE, activity.findViewById(R.id.editTextBodyRaw).getVisibility());
        addBody("a", "1");
        addBody("b", "2");
        addBody("c", "3");
        RecyclerView rows = activity.findViewById(R.id.recyclerViewBody);
        // Row 1, key b, gets the value two.
        rowClick(rows, 1, R.id.iv_edit);
        View dialog = dialogView(R.string.add_body);
        assertEquals("b", ((TextView) dialog.findViewById(R.id.editTextBodyKey)).getText().toString());
        ((TextView) dialog.findViewById(R.id.editTextBodyValue)).setText("two");
        dialog.findViewById(R.id.buttonBodyOk).performClick();
        idle();
        // Deleting row 2, key c, with a stale tap on row 1, leaves a and b.
        quickDeletes(rows, 2, 1);
        send();

        assertEquals("PUT", received.get("method"));
        JSONObject sent = new JSONObject(received.get("body"));
        // Key-value rows go out as one flat JSON object with string values, here a=1 and b=two.
        assertEquals(2, sent.length());
        assertEquals("1", sent.getString("a"));
        assertEquals("two", sent.getString("b"));
        // A reply that is not JSON is shown as received.
        assertEquals("plain", page());
    }

    @Test
    public void errorReplyIsShownAndDrawerRequestClearsIt() throws Exception {
        String url = serve(404, "{\"error\":\"missing\"}", null);
        startMain();
        // Method 0 sends GET.
        form(0, url);
        send();
        assertEquals("GET", received.get("method"));
        assertEquals("404", text(R.id.textViewCode));
        assertEquals("{\n  \"error\": \"missing\"\n}", page());

        // Drawer entry 0 starts a new request and blanks code, time and page.
        clickDrawer(activity, 0);
        assertEquals("", text(R.id.textViewCode));
        assertEquals("", text(R.id.textViewTime));
        assertEquals("", page());
    }

    @Test
    public void refusedConnectionAndTimeoutShowToasts() throws Exception {
        int port;
        // Binding port 0 gets a free port; closing the socket leaves that port with no listener,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        startMain();
        form(0, "127.0.0.1:" + port + "/");
        click(R.id.buttonRequestSend);
        waitFor(() -> activity.getString(R.string.no_connection_error)
                .equals(ShadowToast.getTextOfLatestToast()));

        // Written straight to the preferences the settings screen uses; commit makes the 1-second
        // timeout visible before the next send.
        activity.getSharedPreferences(activity.getString(R.string.sharedpref_rest), Context.MODE_PRIVATE)
                .edit().putInt(activity.getString(R.string.param_timeout_connection), 1).commit();
        CountDownLatch late = new CountDownLatch(1);
        // The handler holds its reply until late opens or 3 seconds pass, longer than the 1-second
        // timeout.
        form(0, serve(200, "late", late));
        click(R.id.buttonRequestSend);
        waitFor(() -> activity.getString(R.string.server_timeout_error)
                .equals(ShadowToast.getTextOfLatestToast()));
        // Releasing the handler after the toast lets the server thread finish; the code stays
        // blank, as the late reply is not shown.
        late.countDown();
        assertEquals("", text(R.id.textViewCode));
    }

    @Test
    public void storedCacheSettingDecidesWhetherARepeatedGetReachesTheServer() throws Exception {
        // Replies carry Cache-Control max-age=60, so with caching on the repeat is answered from
        // Volley's cache.
        String url = serve(200, "cached", null);
        startMain();
        form(0, url);
        send();
        clickDrawer(activity, 0);
        send();
        // Two sends but one hit: the second came from the cache.
        assertEquals(1, hits.get());

        activity.getSharedPreferences(activity.getString(R.string.sharedpref_rest), Context.MODE_PRIVATE)
                .edit().putBoolean(activity.getString(R.string.param_cache_control), false).commit();
        clickDrawer(activity, 0);
        send();
        assertEquals(2, hits.get());
    }

    /**
     * A server recording the request it gets and answering status and body (after late opens).
     */
    private String serve(int status, String reply, CountDownLatch late) throws Exception {
        // The HttpServer from serve supplies the port for the returned URL; the handler runs on
        // the server's thread.
        HttpServer server = serve("/", exchange -> {
            hits.incrementAndGet();
            received.put("method", exchange.getRequestMethod());
            // Only the first value of each request header is kept.
            exchange.getRequestHeaders().forEach((k, v) -> received.put(k, v.get(0)));
            received.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (late != null) {
                try {
                    // await gives up after 3 seconds even if late never opens, so a failing test
                    // cannot hold the server thread forever.
                    late.await(3, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the reply is still sent.
                    Thread.currentThread().interrupt();
                }
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Reply", "here");
            exchange.getResponseHeaders().add("Cache-Control", "max-age=60");
            // The length is the UTF-8 byte count, not the string length.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        // Returned without a scheme, which the protocol spinner supplies; /api falls under the
        // handler's root path.
        return "127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    private void form(int method, String url) {
        ((Spinner) activity.findViewById(R.id.spinnerMethods)).setSelection(method);
        ((Spinner) activity.findViewById(R.id.spinnerHttp)).setSelection(0);
        type(R.id.editTextUrl, url);
        // Draining the looper lets the spinner callbacks run before the next step.
        idle();
    }

    private void send() throws InterruptedException {
        click(R.id.buttonRequestSend);
        // Done when a code or a page appears; failures that show only a toast never meet this, so
        // those tests wait for the toast instead.
        waitFor(() -> !text(R.id.textViewCode).isEmpty() || !page().isEmpty());
    }

    private void addHeader(int type, String key, String value) {
        click(R.id.addHeaderTv);
        View dialog = dialogView(R.string.add_header);
        ((Spinner) dialog.findViewById(R.id.spinnerHeaderType)).setSelection(type);
        // Lets the spinner's selection callback run before key and value are typed.
        idle();
        ((TextView) dialog.findViewById(R.id.editTextHeaderKey)).setText(key);
        ((TextView) dialog.findViewById(R.id.editTextHeaderValue)).setText(value);
        dialog.findViewById(R.id.buttonHeaderOk).performClick();
        idle();
    }

    private void addBody(String key, String value) {
        click(R.id.addBodyTv);
        View dialog = dialogView(R.string.add_body);
        ((TextView) dialog.findViewById(R.id.editTextBodyKey)).setText(key);
        ((TextView) dialog.findViewById(R.id.editTextBodyValue)).setText(value);
        dialog.findViewById(R.id.buttonBodyOk).performClick();
        idle();
    }

    private View dialogView(int tag) {
        return dialog(activity, activity.getString(tag)).getView();
    }

    private static void rowClick(RecyclerView rows, int position, int id) {
        // The row must be laid out: findViewHolderForAdapterPosition returns null for a position
        // with no holder.
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        idle();
    }

    /**
     * Taps delete on one row, then on another before the list is laid out again: the second tap
     * has no position and deletes nothing.
     */
    private static void quickDeletes(RecyclerView rows, int first, int second) {
        // Taken before the first delete, while this row's holder still has a position.
        View late = rows.findViewHolderForAdapterPosition(second).itemView.findViewById(R.id.iv_delete);
        rows.findViewHolderForAdapterPosition(first).itemView.findViewById(R.id.iv_delete).performClick();
        late.performClick();
        idle();
    }

    private static String rowText(RecyclerView rows, int position, int id) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id))
                .getText().toString();
    }

    private String page() {
        WebView webView = activity.findViewById(R.id.webViewResponse);
        // Nothing loaded yet gives null, which is read as the empty string.
        return shadowOf(webView).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }
}
