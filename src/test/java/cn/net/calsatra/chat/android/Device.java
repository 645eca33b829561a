/*
 * Shared steps for the tests in this package, which each run the app on one simulated device. A
 * ChatServer is started once per test class and the value its start call returns is published as
 * the chat.server system property. Activities are launched through Robolectric and every
 * controller is kept. Helpers type, click, read toasts, answer dialogs, feed picked files and
 * choose popup menu items. register and newDevice bracket a two-user test: the first signs a user
 * in, and the second destroys the opened screens, empties the four local tables and the files
 * directory, and clears the signed-in user so register can run again.
 */
package cn.net.calsatra.chat.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.hutool.core.io.FileUtil;

import cn.net.calsatra.chat.android.bean.ChatMsgBean;
import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.bean.ChatUserBean;
import cn.net.calsatra.chat.android.bean.FileBean;
import cn.net.calsatra.chat.android.ui.activity.ActivityLogin;
import cn.net.calsatra.chat.android.ui.activity.ChatActivity;
import cn.net.calsatra.chat.android.ui.activity.CreateChatActivity;
import cn.net.calsatra.chat.android.ui.activity.MainActivity;
import cn.net.calsatra.chat.android.ui.util.UserUtil;

import com.calsatra.base.client.net.classutil.DataSave;

import host.ChatServer;
import host.Host;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app on one device under Robolectric, with the stand-in chat server on 127.0.0.1. Each test
 * class gets its own JVM (the app's task threads outlive an Application), so each has one test
 * that starts the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Device {
    /**
     * Static, so every test of a class talks to the one server that startServer starts before any
     * test runs.
     */
    protected static final ChatServer server = new ChatServer();
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller that open builds is kept here, so newDevice can destroy the first user's
     * screens before a second user registers.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws IOException {
        System.setProperty("chat.server", server.start(0));
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    protected static void await(BooleanSupplier condition) {
        // Host.until reports whether the condition held within the limit; a false result fails the
        // test with the message "timed out".
        assertTrue("timed out", Host.until(condition, 20000));
    }

    protected static void pause(long millis) {
        // The condition never holds, so Host.until runs for the whole period and returns false,
        // which is ignored; the wait lasts the full millis.
        Host.until(() -> false, millis);
    }

    protected Intent nextStarted() {
        // Peeks first, so a started intent is only taken once one exists; each call removes one
        // started intent, oldest first.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    protected <T extends Activity> T open(Class<T> activity, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked as soon as open returns.
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T open(Class<T> activity) {
        return open(activity, new Intent(app, activity));
    }

    /** The text of the latest toast (the app's toasts have their own view). */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown yet; otherwise the text comes from R.id.toast_text
        // inside the toast's own view.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // performClick runs the view's click listener at once on the test thread; any work the
        // listener posts still needs await or pause.
        activity.findViewById(id).performClick();
    }

    /**
     * Registers a generated key through ActivityLogin and opens the MainActivity it starts once the
     * server has accepted the login (earlier starts, such as a signed-out app's ActivityLogin, are
     * passed over).
     */
    protected MainActivity register(String password) {
        ActivityLogin login = open(ActivityLogin.class);
        click(login, R.id.shengcheng);
        type(login, R.id.editTextTextPassword, password);
        type(login, R.id.editTextTextPassword2, password);
        click(login, R.id.in);
        Intent started;
        // Each pass removes one started intent and stops only at one aimed at MainActivity, so an
        // ActivityLogin started earlier is passed over; if none comes, nextStarted's await fails
        // after 20 s.
        do started = nextStarted(); while (!new ComponentName(app, MainActivity.class).equals(started.getComponent()));
        // The started intent is reused, so MainActivity opens with whatever extras the login put
        // in it.
        return open(MainActivity.class, started);
    }

    protected ChatRoomBean createRoom(String name) {
        CreateChatActivity create = open(CreateChatActivity.class);
        type(create, R.id.mingcheng, name);
        click(create, R.id.in);
        // Waits for the create screen to finish before the table is read, so the saved row is
        // there when it is looked up.
        await(create::isFinishing);
        // The row is found by name through a query bean, so rooms created in one test need
        // distinct names, as with "alpha room" and "beta room".
        return App.sql.select(new ChatRoomBean().setChat_room_name(name));
    }

    protected ChatActivity openChat(ChatRoomBean room) {
        // The chat screen learns its room only from the chat_room_id extra.
        return open(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("chat_room_id", room.getChat_room_id()));
    }

    protected static int messageCount(ChatActivity chat) {
        // Counts the adapter's items, which does not need the list to be laid out.
        return ((RecyclerView) chat.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /** Lays the screen out and returns what the view shows. */
    protected static List<String> shown(View view) {
        View root = view.getRootView();
        // Measures the root 1080 wide and 20000 tall, both EXACTLY, so a list lays out enough rows
        // for its items to exist as views whose text can be read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
        return Host.texts(view);
    }

    /** What the chat's message list shows. */
    protected static List<String> messages(ChatActivity chat) {
        return shown(chat.findViewById(R.id.recyclerView));
    }

    /** Adds a room by its address through the room list's popup menu. */
    protected ChatRoomBean join(MainActivity main, String address) {
        // Opens the popup menu from R.id.imageView, picks menu_item2, then types the address into
        // the input dialog that choice shows.
        main.findViewById(R.id.imageView).performClick();
        chooseMenuItem(main, R.id.menu_item2);
        answer(address);
        // Waits until a room row with that address exists, then reads it once more to return it.
        await(() -> App.sql.select(new ChatRoomBean().setChat_room_address(address)) != null);
        return App.sql.select(new ChatRoomBean().setChat_room_address(address));
    }

    /**
     * Opens a picker from the chat (open) and answers it with a content uri whose every query
     * gives one row holding value, and whose content is body.
     */
    protected void pick(ChatActivity chat, Runnable open, String value, byte[] body) {
        // nanoTime keeps each picked uri distinct, so a stream registered for an earlier pick
        // never answers a later one.
        Uri uri = Uri.parse("content://picked/" + System.nanoTime());
        // Static, because the provider instance is built by Robolectric; every query of every
        // picked uri reads this one value.
        Picked.value = value;
        // Registers the provider under the authority "picked", the same authority the uri uses.
        Robolectric.setupContentProvider(Picked.class, "picked");
        // With a null body no stream is registered, and only the queried row is available.
        if (body != null) shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(body));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        open.run();
        // The request is whatever the chat started for a result when open ran; the result is sent
        // back with that request's intent.
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        // Delivers RESULT_OK with the uri as data, so the chat handles it as a picker's answer.
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * Answers every query of any uri with a single row holding Picked.value; its other operations
     * change nothing.
     */
    public static class Picked extends ContentProvider {
        static String value;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Uses the requested columns, or DISPLAY_NAME when none are given, so a name lookup
            // reads value as the file's name.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{value});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as created.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Types into the latest input dialog, if it has one, and confirms it. */
    protected static void answer(String text) {
        // The dialog may appear only after queued work runs, so the wait covers both its existence
        // and its showing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's view is used as an EditText; a null text leaves it as it is, for dialogs
        // that only need confirming.
        if (text != null) ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Clicks an item of the popup menu that is open over the activity. */
    protected static void chooseMenuItem(Activity activity, int itemId) {
        // An open popup menu sits in a window of its own, so every root view the window manager
        // holds is searched, not only the activity's content.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View root : windows.getViews()) {
            ListView list = find(root, ListView.class);
            // list != null ends the loop at once for a root with no ListView, and the search goes
            // on to the next root.
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                    // Clicks the matching position with a null view and the position as id, then
                    // returns so only the first match is chosen.
                    list.performItemClick(null, i, i);
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    protected static <T extends View> T find(View view, Class<T> type) {
        // Depth-first: the view itself is checked first, then each child in order, and the first
        // match found is returned.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Another device: this one's screens closed, the local tables emptied and no user signed in. */
    protected void newDevice() {
        // Destroys every screen opened so far and forgets them, so a later newDevice does not
        // destroy them twice.
        for (ActivityController<?> controller : opened) controller.destroy();
        opened.clear();
        // pause keeps the looper running for half a second before the tables are emptied.
        pause(500);
        for (Object bean : new Object[]{new ChatUserBean(), new ChatRoomBean(), new ChatMsgBean(), new FileBean()}) {
            // Each of the four tables is emptied row by row through the query bean's list.
            for (Object row : App.sql.selectList(bean)) App.sql.remove(row);
        }
        FileUtil.clean(app.getFilesDir());
        // The setters chain, so the UserUtil bean ends with no user bean, credential or address,
        // as if no one had signed in.
        DataSave.context.getBean(UserUtil.class).setChatUserBean(null).setCredential(null).setUser_address(null);
    }
}
