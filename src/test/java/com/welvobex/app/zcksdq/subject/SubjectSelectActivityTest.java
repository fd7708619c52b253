/*
 * Drives the subject list screen in Robolectric against registrations, installs and category rows
 * seeded through SampleSubject and UserDataBaseHelper. A row's icon button starts RegisterActivity
 * for a result, and the download helper builds that activity from the captured intent; it fetches
 * from a local HTTP server, installs the subject database and shows a dialog whose negative button
 * makes the subject current. Background work is awaited by polling: idle() sleeps, then drains the
 * paused main looper, and each wait loop gives up after 200 rounds. The chosen subject is checked
 * through the shared preferences read in assertCurrent.
 */
package com.welvobex.app.zcksdq.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvobex.app.zcksdq.Const;
import com.welvobex.app.zcksdq.R;
import com.welvobex.app.zcksdq.SampleSubject;
import com.welvobex.app.zcksdq.db.UserDataBaseHelper;
import com.welvobex.app.zcksdq.main.HomeActivity;
import com.welvobex.app.zcksdq.subject.model.ESubjectUpdateState;
import com.welvobex.app.zcksdq.subject.model.SubjectCategory;
import com.welvobex.app.zcksdq.subject.model.SubjectItem;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import custom.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubjectSelectActivityTest {
    private final Context _ctx = RuntimeEnvironment.getApplication();

    @Test
    public void registeredSubjectDownloadsAndIsStudied() throws Exception {
        // Three registered subjects, expected as rows 0, 1 and 2 below: the sample, one with no
        // archive on the server, and one whose archive lacks the database.
        SampleSubject.register(_ctx, SampleSubject.ID, SampleSubject.TITLE, true);
        SampleSubject.register(_ctx, 1002, "缺失科目", true);
        SampleSubject.register(_ctx, 1003, "空包科目", true);
        // dir is the server's document root: a request for /1003.zip reads dir/1003.zip.
        final File dir = new File(_ctx.getCacheDir(), "www");
        dir.mkdirs();
        SampleSubject.zip(_ctx, dir);
        File readme = new File(_ctx.getCacheDir(), "readme.txt");
        Files.write(readme.toPath(), "no database".getBytes("UTF-8"));
        // The 1003 archive holds only a text file, so it unzips but yields no subject database.
        ZipUtils.zip(readme.getPath(), new File(dir, "1003.zip").getPath());
        // serves dir's files; the sample's second half waits for the gate
        final CountDownLatch requested = new CountDownLatch(1);
        final CountDownLatch gate = new CountDownLatch(1);
        // Bound to the fixed loopback port 80 with the default backlog (0); the test fails here if
        // that port is already taken.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // The request path, such as /1003.zip, is resolved under dir; with no such file
                // the reply is 404 with length -1, which sends headers and no body.
                File file = new File(dir, ex.getRequestURI().getPath());
                if (!file.isFile()) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                byte[] data = Files.readAllBytes(file.toPath());
                // The full length is announced first and the body goes out in two writes, so the
                // client sees a partial transfer of known size between them.
                ex.sendResponseHeaders(200, data.length);
                OutputStream body = ex.getResponseBody();
                body.write(data, 0, data.length / 2);
                body.flush();
                // Only the sample's archive pauses: it signals requested after the first half and
                // holds back the second half until gate opens, for at most 20 seconds.
                if (file.getName().equals(SampleSubject.ID + ".zip")) {
                    requested.countDown();
                    try {
                        gate.await(20, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                // For 1001 bytes the halves are 500 bytes from offset 0 and 501 bytes from offset
                // 500, so odd lengths lose nothing.
                body.write(data, data.length / 2, data.length - data.length / 2);
                ex.close();
            }
        });
        server.start();
        try {
            // setup() takes the activity through create, start, resume and visible before the list
            // is laid out.
            SubjectSelectActivity activity = Robolectric.buildActivity(SubjectSelectActivity.class).setup().get();
            ListView list = list(activity);

            // 1002.zip is not served
            download(activity, list.getChildAt(1), ESubjectUpdateState.DOWNLOAD_STATE);
            // Up to 200 rounds of idle(), about ten seconds, waiting for the first toast; the
            // assert then requires the download-failure text.
            for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
                idle();
            }
            assertEquals("下载失败，请检查网络环境，或下次再试！", ShadowToast.getTextOfLatestToast());

            // 1003.zip holds no tydata.db: no subject is installed and the bar tells so
            download(activity, list.getChildAt(2), ESubjectUpdateState.DOWNLOAD_STATE);
            // The notification text is read from log entries under the Notification tag, polled
            // the same way as the toast.
            for (int i = 0; i < 200 && !ShadowLog.getLogsForTag("Notification").toString().contains("科目数据安装失败，请下次再试！"); i++) {
                idle();
            }
            assertTrue(ShadowLog.getLogsForTag("Notification").toString().contains("科目数据安装失败，请下次再试！"));
            // No dialog and no 1003.sqlite: a failed install neither offers the subject nor leaves
            // a database behind.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertFalse(_ctx.getDatabasePath("1003.sqlite").exists());

            // the screen stops (an ad covers it) halfway through the download, which goes on
            ActivityController<RegisterActivity> controller = download(activity, list.getChildAt(0), ESubjectUpdateState.DOWNLOAD_STATE);
            RegisterActivity register = controller.get();
            // Waits until the server has sent the first half, so pause and stop happen
            // mid-transfer; the gate opens only afterwards.
            assertTrue(requested.await(10, TimeUnit.SECONDS));
            controller.pause().stop();
            gate.countDown();
            // unzipped and moved on the download's thread, before the main looper runs again
            File db = _ctx.getDatabasePath(SampleSubject.ID + ".sqlite");
            // Polls with plain sleeps and no looper idling, so the database can only appear if
            // unzipping and moving run off the main thread; 200 × 50 ms bounds the wait at ten
            // seconds.
            for (int i = 0; i < 200 && !db.exists(); i++) {
                Thread.sleep(50);
            }
            assertTrue(db.exists());
            // Only now is the main looper drained, letting the stopped activity post its dialog.
            for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
                idle();
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(dialog);
            assertTrue(ShadowLog.getLogsForTag("Notification").toString().contains("正在下载[示例科目]的数据(100%)"));

            // The negative button makes the subject current and, through RegisterActivity, starts
            // the home screen.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            assertCurrent(SampleSubject.ID);
            // The home intent is started by RegisterActivity, not by the list screen, so it is
            // read from register's shadow.
            Intent home = shadowOf(register).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
            // The chapter list of the newly current subject must start with the sample's first
            // group title.
            HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
            idle();
            ExpandableListView chapters = (ExpandableListView) homeActivity.findViewById(R.id.chapterListView);
            assertEquals("第一篇 基础知识", ((TextView) chapters.getChildAt(0).findViewById(android.R.id.title)).getText().toString());
        } finally {
            // Opening the gate again has no effect after success; after an early failure it
            // releases a handler still waiting, so it does not sit out its 20 seconds.
            gate.countDown();
            server.stop(0);
        }
    }

    @Test
    public void installedSubjectBecomesCurrentAndIsNotDownloadedAgain() throws Exception {
        // Registered and already installed, so the row's button shows the update icon and asks for
        // UPDATE_STATE.
        SampleSubject.register(_ctx, SampleSubject.ID, SampleSubject.TITLE, true);
        SampleSubject.install(_ctx);
        SubjectSelectActivity activity = Robolectric.buildActivity(SubjectSelectActivity.class).setup().get();
        ListView list = list(activity);
        View row = list.getChildAt(0);
        assertEquals(R.drawable.subject_update, icon(row));

        // With the database present, RegisterActivity only toasts that the data exists and
        // finishes without downloading.
        RegisterActivity register = download(activity, row, ESubjectUpdateState.UPDATE_STATE).get();
        assertEquals("科目数据已存在！", ShadowToast.getTextOfLatestToast());
        assertTrue(register.isFinishing());

        // Clicking the row itself, not its button, selects the subject; the id argument is the
        // row's subject id.
        list.performItemClick(row, 0, SampleSubject.ID);
        assertCurrent(SampleSubject.ID);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void categoryOpensItsChildrenAndOnlyValidRegistrationsGetTheButton() {
        // A top-level category (parent -1) holding one unregistered subject by its parent field;
        // the list below expects two top-level rows.
        SubjectCategory category = new SubjectCategory(100, "护理类");
        category.parent = -1L;
        SubjectItem unregistered = new SubjectItem(1003, "未注册科目");
        unregistered.parent = 100;
        ArrayList<SubjectCategory> rows = new ArrayList<SubjectCategory>();
        rows.add(category);
        rows.add(unregistered);
        new UserDataBaseHelper(_ctx).updateSubjects(rows, new ArrayList<SubjectCategory>());
        // Registered with the flag false; the test expects its row to show the arrow and no
        // clickable button.
        SampleSubject.register(_ctx, 1002, "过期科目", false);

        SubjectSelectActivity activity = Robolectric.buildActivity(SubjectSelectActivity.class).setup().get();
        ListView list = list(activity);
        assertEquals(2, list.getCount());
        assertNoButton(list.getChildAt(1));
        // a category's cell handed back for a subject row is not reused for it
        assertNoButton(list.getAdapter().getView(1, list.getChildAt(0), list));

        // Clicking the category replaces the list with its children and titles the navigation with
        // the category's name; list() is called again to lay out the new rows.
        list.performItemClick(list.getChildAt(0), 0, 100);
        list = list(activity);
        assertEquals(1, list.getCount());
        assertEquals("未注册科目", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("护理类", activity.getNavigationFragment().getNavigationTitle());
        assertNoButton(list.getChildAt(0));
        // An unregistered subject shows no button and does not close the screen when clicked.
        list.performItemClick(list.getChildAt(0), 0, 1003);
        assertFalse(activity.isFinishing());

        // The close button goes up one level; at the top level it finishes the activity, as the
        // two clicks show.
        View back = activity.getNavigationFragment().getView().findViewById(android.R.id.closeButton);
        back.performClick();
        assertEquals(2, list(activity).getCount());
        assertFalse(activity.isFinishing());
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * The sleep gives background threads time to post their results before the paused main looper
     * runs everything queued.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A ListView creates its child rows only during layout, so the 480 × 800 measure and layout
     * must run before getChildAt returns rows, and again after the data changes.
     */
    private static ListView list(SubjectSelectActivity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static int icon(View row) {
        // The resource id the drawable was created from, as recorded by Robolectric's shadow, for
        // comparison with R.drawable values.
        return shadowOf(((ImageView) row.findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    private static void assertNoButton(View row) {
        assertEquals(R.drawable.arrow, icon(row));
        // The arrow must also not be clickable, so tapping it cannot start a download.
        assertFalse(row.findViewById(android.R.id.icon).isClickable());
    }

    /** Clicks the row's button and starts the RegisterActivity it asks for. */
    private static ActivityController<RegisterActivity> download(SubjectSelectActivity activity, View row, ESubjectUpdateState state) {
        row.findViewById(android.R.id.icon).performClick();
        // Taken from the list activity's shadow; a click that started nothing leaves started null
        // and fails here.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.FROM_SUBJECT_SELECT, started.requestCode);
        assertEquals(state, started.intent.getSerializableExtra(Const.SUBJECT_STATE_KEY));
        return Robolectric.buildActivity(RegisterActivity.class, started.intent).setup();
    }

    private void assertCurrent(long id) {
        // Missing keys fall back to 0 or null, so unset preferences fail these asserts; the title
        // and parent -1 match the sample subject only.
        SharedPreferences cs = _ctx.getSharedPreferences(Const.CURRENT_SUBJECT, Context.MODE_PRIVATE);
        assertEquals(id, cs.getLong(Const.SUBJECT_ID_KEY, 0));
        assertEquals(SampleSubject.TITLE, cs.getString(Const.SUBJECT_CONTENT_KEY, null));
        assertEquals(-1L, cs.getLong(Const.SUBJECT_PARENT_KEY, 0));
    }
}
