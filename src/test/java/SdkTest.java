/*
 * Exercises the bundled messaging SDK classes under Robolectric: LogHelper's collecting and logcat
 * modes, LogUpload's zip files, and push broadcasts reaching listeners through the app's manifest
 * receiver. It also covers channel and package events, UITransGate's activity launches and
 * TaskReceiverMgr. Rec implements every callback interface and appends name:what to events, so
 * each test asserts the exact callbacks and their order. Listeners sit in process-wide singletons,
 * so each test sets or clears the ones it uses, and tearDown resets the log callback and the
 * gate's action.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alibaba.mobileim.channel.util.WXFileTools;
import com.alibaba.mobileim.kit.*;
import com.alibaba.mobileim.log.*;
import com.alibaba.mobileim.wxadapter.*;
import com.alibaba.tcms.*;
import com.alibaba.tcms.vconn.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import stub.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    /**
     * Copy-on-write, so appends from callbacks on any thread are seen by the assertions.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    final Application app = RuntimeEnvironment.getApplication();
    static final String TCMS = "com.alibaba.tcms.";
    /**
     * Started lazily by send, so tests that never broadcast run without a driver.
     */
    AppDriver d;

    /** Records each callback into events as "name:what". */
    class Rec implements PushListener, PushTypeMessageListener, ChannelConnectionListener, AppInstallListener,
            LogHelper.LogCallback, ITaskReceiver {
        final String name;
        Rec(String name) { this.name = name; }
        void add(String e) { events.add(name + ":" + e); }
        public void onCustomPushData(Context c, String data) { add("data " + data); }
        public void onServiceStatus(boolean on) { add("status " + on); }
        public void onClientIdUpdate(String id) { add("client " + id); }
        public void processPushMessage(Context c, int type, String data) { add("type " + type + " " + data); }
        public void channelConnectSuccess() { add("connected"); }
        public void channelConnectFails() { add("fails"); }
        public void removeApp(Context c, String pkg) { add("removed " + pkg); }
        public void replaceApp(Context c, String pkg) { add("replaced " + pkg); }
        public void log(int level, String tag, String log) { add(level + " " + tag + " " + log); }
        public void onTaskBegin(int id, Object o, Runnable r) { add("task " + id + " " + o + " " + r); }
    }

    @After
    public void tearDown() {
        if (d != null)
            d.stop();
        LogHelper.setLogCallback(null);
        UITransGate.setAction(null);
    }

    /** Broadcasts as the system would (to the manifest receiver), through the app's driver; answers the screen. */
    String send(String uri) {
        if (d == null) {
            d = new AppDriver();
            d.start();
        }
        String out = d.run("send " + uri);
        assertFalse(out, out.contains("error:"));
        return out;
    }

    /** Sends a push message; answers the screen. */
    String push(String type, String data, String... extras) {
        // Every message uses the TCMSRECEIVER action, with message id 5 as a long extra and the
        // type as a string extra. Data is left out when null, so the receiver sees no xpush_data
        // at all. Extras go in raw, so callers encode their own values.
        String uri = "#Intent;action=com.alibaba.tcms.TCMSRECEIVER;l.xpush_msg_id=5;S.xpush_type=" + Uri.encode(type);
        if (data != null)
            uri += ";S.xpush_data=" + Uri.encode(data);
        for (String extra : extras)
            uri += ";" + extra;
        return send(uri + ";end");
    }

    static String notice(int type, String data) throws Exception {
        // Builds the JSON body a NOTICE_TYPE message carries, with type and data keys.
        return new JSONObject().put("type", type).put("data", data).toString();
    }

    @Test
    public void logHelperCollectsQueriesAndSwitchesToLogcat() {
        LogHelper.setLogCallback(new Rec("cb"));
        LogHelper.i("LhTag", "one");
        // Entries with a null tag or a null message are dropped: neither the callback nor the
        // queue gets them, as the four events show.
        LogHelper.i(null, "x");
        LogHelper.d("LhTag", null);
        LogHelper.log(Log.WARN, null, "y");
        LogHelper.d("LhTag", "two");
        LogHelper.log(Log.ERROR, "LhTag", "three");
        LogHelper.i("LhOther", "four");
        // Levels are android.util.Log's: 3 DEBUG, 4 INFO, 5 WARN, 6 ERROR.
        assertEquals(List.of("cb:4 LhTag one", "cb:3 LhTag two", "cb:6 LhTag three", "cb:4 LhOther four"), events);
        // Only the tail is checked, since the queue is shared by the whole process and may hold
        // entries from earlier tests.
        assertTrue(LogHelper.getAllLogSession().endsWith("4@LhTag: one\n3@LhTag: two\n6@LhTag: three\n4@LhOther: four\n"));
        assertEquals("4@LhTag: one\n3@LhTag: two\n6@LhTag: three\n", LogHelper.getLogSession("LhTag"));
        assertEquals("3@LhTag: two\n", LogHelper.getLogSession(Log.DEBUG, "LhTag"));
        assertEquals("6@LhTag: three\n4@LhOther: four\n", LogHelper.getLogSessionByPattern("@Lh\\w+: (three|four)"));
        // fetchCustomLogs answers the matching CustomLog entries, oldest first.
        assertEquals("[3@LhTag: two, 6@LhTag: three]", LogHelper.fetchCustomLogs("@LhTag: t").toString());

        LogHelper.setLogCallback(null);
        // 5001 entries overflow the 5000-entry queue: n0 is dropped, and so are all older entries
        // such as LhTag's.
        for (int n = 0; n <= 5000; n++)
            LogHelper.d("LhMany", "n" + n);
        List<CustomLog> many = LogHelper.fetchCustomLogs("@LhMany: ");
        assertEquals(5000, many.size());
        assertEquals("3@LhMany: n1", many.get(0).toString());
        assertEquals("3@LhMany: n5000", many.get(4999).toString());
        assertEquals("", LogHelper.getLogSession("LhTag"));

        // debug mode can't be left again, so it comes last
        LogHelper.setDebugMode(false);
        // With debug mode off, entries are still collected.
        LogHelper.i("LhKeep", "kept");
        assertEquals("4@LhKeep: kept\n", LogHelper.getLogSession("LhKeep"));
        LogHelper.setDebugMode(true);
        events.clear();
        LogHelper.setLogCallback(new Rec("cb"));
        // In debug mode an entry goes to logcat under im@ plus the tag, and still goes to the
        // callback.
        LogHelper.log(Log.WARN, "LhDebug", "to logcat");
        assertEquals(List.of("cb:5 LhDebug to logcat"), events);
        List<ShadowLog.LogItem> logcat = ShadowLog.getLogsForTag("im@LhDebug");
        assertEquals(1, logcat.size());
        assertEquals(Log.WARN, logcat.get(0).type);
        assertEquals("to logcat", logcat.get(0).msg);
        // Debug mode stops collection: every query answers null, even for entries kept before.
        assertNull(LogHelper.getLogSession("LhKeep"));
        assertNull(LogHelper.getLogSession(Log.INFO, "LhKeep"));
        assertNull(LogHelper.getLogSessionByPattern("LhKeep"));
        assertNull(LogHelper.getAllLogSession());
        assertNull(LogHelper.fetchCustomLogs("LhKeep"));
    }

    @Test
    public void logUploadZipsTheLogAndDropsTheFolderOnFailure() throws Exception {
        // Without a context there is no result at all.
        assertNull(LogUpload.uploadLog("no context", null));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // Robolectric's default is "removed"
        File openim = new File(Environment.getExternalStorageDirectory(), "openim");
        // With storage mounted, the log goes into an openim folder on external storage and is
        // zipped beside it.
        assertTrue(LogUpload.uploadLog("hello log", app).success);
        String name = LogUpload.getFileName();
        assertTrue(name, name.matches("\\d{8}_\\d{9}__openim_monitor\\.zip"));
        try (ZipFile zip = new ZipFile(new File(openim, name))) {
            assertEquals(1, zip.size());
            assertEquals("hello log", new String(zip.getInputStream(zip.getEntry("log_monitor.log")).readAllBytes(),
                    StandardCharsets.UTF_8));
        }
        // The first 18 characters of the zip name, eight digits, an underscore and nine digits,
        // name the folder holding log_monitor.log.
        assertTrue(new File(openim, name.substring(0, 18) + "/log_monitor.log").isFile());

        // unmounted: the folder and the zip go to the files dir
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // openim is removed first, so its absence afterwards shows that the unmounted upload never
        // used it.
        WXFileTools.deleteFile(openim);
        assertTrue(LogUpload.uploadLog("kept log", app).success);
        assertTrue(new File(app.getFilesDir(), LogUpload.getFileName()).isFile());
        assertTrue(new File(app.getFilesDir(), LogUpload.getFileName().substring(0, 18) + "/log_monitor.log").isFile());
        assertFalse(openim.exists());

        // a file where the openim folder goes: the log can't be written, the upload fails
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain file at the folder's path blocks the write; the upload fails and leaves the file
        // in place.
        assertTrue(openim.createNewFile());
        assertFalse(LogUpload.uploadLog("lost log", app).success);
        assertTrue(openim.isFile());
    }

    @Test
    public void noticeMessagesGoToPushListenerNotificationOrTypeListener() throws Exception {
        TCMListenerManager.getInstance().setTcmListener(new Rec("push"));
        PushTypeMessageListenerManager.getInstance().setPushTypeMessageListener(new Rec("type"));
        // Notice type 0 hands its data to PushListener.onCustomPushData.
        push("NOTICE_TYPE", notice(0, "custom"));
        assertEquals(List.of("push:data custom"), events);
        String out = push("NOTICE_TYPE", notice(1, "{\"title\":\"Sale\",\"content\":\"Half price\"}"));
        // Type 1 with a title and content posts a notification built from them.
        assertTrue(out, out.endsWith("\nnotification: Sale / Half price\n"));
        // Type 1 without content, type 9 and a body that is not JSON reach neither listener.
        push("NOTICE_TYPE", notice(1, "{\"title\":\"no content\"}"));
        push("NOTICE_TYPE", notice(9, "echo"));
        push("NOTICE_TYPE", "not json");
        // Any other type, here 7, goes to the PushTypeMessageListener with its type and data.
        push("NOTICE_TYPE", notice(7, "seven"));
        assertEquals(List.of("push:data custom", "type:type 7 seven"), events);
        assertFalse(d.screen().contains("notification:"));
    }

    @Test
    public void dataUrlClearAndLogMonitorMessages() {
        TCMListenerManager.getInstance().setTcmListener(new Rec("push"));
        push("DATA_TYPE", "raw data");
        // A DATA_TYPE message with no data gives no callback.
        push("DATA_TYPE", null);
        assertEquals(List.of("push:data raw data"), events);
        String out = push("URL_VIEW_TYPE", "http://example.com/p?q=1");
        // URL_VIEW_TYPE starts an ACTION_VIEW of the url with FLAG_ACTIVITY_NEW_TASK, shown as
        // launchFlags 0x10000000.
        assertTrue(out, out.endsWith("\nintent: http://example.com/p?q=1#Intent;launchFlags=0x10000000;end\n"));
        // From here on an unresolvable start throws; the unknown scheme starts nothing, yet the
        // receiver reports no error.
        shadowOf(app).checkActivities(true);
        out = push("URL_VIEW_TYPE", "nosuchapp://p");
        assertFalse(out, out.contains("intent:"));
        // A notice clear for this app's package neither starts an activity nor posts a
        // notification.
        out = push("XPUSH_NOTICE_CLEAR", null, "S.xpush_app_name=" + app.getPackageName());
        assertFalse(out, out.contains("intent:") || out.contains("notification:"));

        LogHelper.setLogCallback(new Rec("log"));
        // LOGMONITOR carries level, tag and msg extras, which reach LogHelper and so its callback.
        push("com.alibaba.mobileim.LOGMONITOR", null, "i.level=5", "S.tag=Monitor", "S.msg=" + Uri.encode("disk low"));
        assertEquals(List.of("push:data raw data", "log:5 Monitor disk low"), events);
    }

    @Test
    public void serviceStatusClientIdAndInvalidDevice() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        SharedPreferences persist = app.getSharedPreferences("wxlib_persist", Context.MODE_PRIVATE);
        // Stores a device id beforehand so that DEVICE_INVALID has one to blank.
        persist.edit().putString("push_device_id_key_v1", "device-1").commit();
        TCMListenerManager.getInstance().setTcmListener(new Rec("push"));
        push(TCMS + "CLIENTID_UPDATE", "cid-7");
        push(TCMS + "CLIENTID_UPDATE", null);
        // The client id is saved in the default preferences; the update without data leaves cid-7
        // there.
        assertEquals("cid-7", prefs.getString("push_client_id_key", null));
        push(TCMS + "status.ENABLE", null);
        push(TCMS + "status.DISABLE", null);
        // Exactly these callbacks arrive, in this order, across the four messages.
        assertEquals(List.of("push:client cid-7", "push:status true", "push:client cid-7", "push:status false"), events);

        push(TCMS + "DEVICE_INVALID", null);
        // DEVICE_INVALID empties both the stored client id and the device id.
        assertEquals("", prefs.getString("push_client_id_key", null));
        assertEquals("", persist.getString("push_device_id_key_v1", null));
    }

    @Test
    public void channelEventsReachTheKeyedListenerOrAll() {
        Map<String, ChannelConnectionListener> listeners = VConnListenerManager.getInstance().getTcmConnectedListeners();
        // Adding to the returned map registers with the manager, and clearing it drops listeners
        // left by other tests.
        listeners.clear();
        listeners.put("a", new Rec("a"));
        listeners.put("b", new Rec("b"));
        push(TCMS + "channel.CONNECTIONED", null, "S.push_channel_key=a");
        push(TCMS + "channel.CONNECTIONFAILS", null, "S.push_channel_key=b");
        push(TCMS + "channel.CONNECTIONED", null, "S.push_channel_key=c");
        assertEquals(List.of("a:connected", "b:fails"), events);
        events.clear();
        push(TCMS + "channel.CONNECTIONED", null, "S.push_channel_key=ALL");
        push(TCMS + "channel.CONNECTIONFAILS", null, "S.push_channel_key=ALL");
        // ALL reaches every listener in no fixed order, so each pair is compared as a set.
        assertEquals(Set.of("a:connected", "b:connected"), new HashSet<>(events.subList(0, 2)));
        assertEquals(Set.of("a:fails", "b:fails"), new HashSet<>(events.subList(2, events.size())));
    }

    @Test
    public void packageEventsReachTheAppInstallListeners() {
        Collection<AppInstallListener> listeners = VConnListenerManager.getInstance().getAppInstallListeners();
        listeners.clear();
        listeners.add(new Rec("one"));
        listeners.add(new Rec("two"));
        send("package:x.y#Intent;action=android.intent.action.PACKAGE_REPLACED;end");
        send("package:x.y#Intent;action=android.intent.action.PACKAGE_FULLY_REMOVED;end");
        // Each package event reaches every install listener, in the order added, with the package
        // name from the data URI.
        assertEquals(List.of("one:replaced x.y", "two:replaced x.y", "one:removed x.y", "two:removed x.y"), events);
    }

    /** Lets intents matching filter resolve; with checkActivities on, others throw. */
    void resolvable(IntentFilter filter, String cls) throws Exception {
        ComponentName cn = new ComponentName(app.getPackageName(), cls);
        // An implicit startActivity resolves only to filters with CATEGORY_DEFAULT, so it is added
        // here.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    /** The one activity started since the last call, as an intent URI. */
    String started() {
        Intent i = shadowOf(app).getNextStartedActivity();
        // No second start may be pending, so each call checks exactly one launch.
        assertNull(shadowOf(app).getNextStartedActivity());
        return i == null ? null : i.toUri(0);
    }

    Activity activity() {
        // With checkActivities on, a start that no activity resolves throws
        // ActivityNotFoundException instead of being recorded.
        shadowOf(app).checkActivities(true);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static IntentFilter view(String scheme) {
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addDataScheme(scheme);
        return f;
    }

    @Test
    public void toGoodsInfoTriesTmallThenTheDetailAction() throws Exception {
        Activity a = activity();
        String tmall = ParamConstant.TMCLINET;
        // A null activity or an empty item id fails at once.
        assertFalse(UITransGate.ToGoodsInfo(null, tmall, "42"));
        assertFalse(UITransGate.ToGoodsInfo(a, tmall, ""));
        // With nothing resolvable the call answers false and starts nothing.
        assertFalse(UITransGate.ToGoodsInfo(a, tmall, "42"));
        assertNull(started());
        resolvable(new IntentFilter("action_start_tb_detail"), "Detail");
        // Once the detail action resolves, it is started with caller wangxin and the item id.
        assertTrue(UITransGate.ToGoodsInfo(a, tmall, "42"));
        assertEquals("#Intent;action=action_start_tb_detail;S.caller=wangxin;S.item_id=42;end", started());
        resolvable(view("tmall"), "Tmall");
        // For the Tmall client, a resolvable tmall scheme takes precedence over the detail action
        // and opens the item page URI.
        assertTrue(UITransGate.ToGoodsInfo(a, tmall, "42"));
        assertEquals("tmall://tmallclient/?{\"action\":\"internal:url=tmall://mobile.tmall.com/page/itemDetail?itemId=42\"}", started());
        // Any other client goes straight to the detail action.
        assertTrue(UITransGate.ToGoodsInfo(a, "com.other", "43"));
        assertEquals("#Intent;action=action_start_tb_detail;S.caller=wangxin;S.item_id=43;end", started());
    }

    @Test
    public void toWebviewTriesTheSetActionThenTradeWebViewThenView() throws Exception {
        Activity a = activity();
        String url = "http://shop.example.com/item";
        UITransGate.setAction(null);
        // With no action set and nothing resolvable, the view start throws rather than answering
        // false.
        assertThrows(ActivityNotFoundException.class, () -> UITransGate.ToWebview(a, url));
        resolvable(view("http"), "Browser");
        // A plain ACTION_VIEW of the url is the last resort.
        assertTrue(UITransGate.ToWebview(a, url));
        assertEquals(url, started()); // ACTION_VIEW of the url
        resolvable(new IntentFilter("COM_TAOBAO_TAE_SDK_TRADE_WEB_VIEW_ACTION"), "Trade");
        UITransGate.setAction("my.web");
        UITransGate.setFlag(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 0x20000000; CLEAR_TOP is 0x4000000
        // my.web does not resolve yet, so the trade web view action is used, with CLEAR_TOP
        // instead of the set flag.
        assertTrue(UITransGate.ToWebview(a, url));
        assertEquals("#Intent;action=COM_TAOBAO_TAE_SDK_TRADE_WEB_VIEW_ACTION;launchFlags=0x4000000;S.url=" + Uri.encode(url) + ";end", started());
        resolvable(new IntentFilter("my.web"), "Web");
        assertTrue(UITransGate.ToWebview(a, url));
        // Once the set action resolves it is used, with the set flag and the url as an extra.
        assertEquals("#Intent;action=my.web;launchFlags=0x20000000;S.url=" + Uri.encode(url) + ";end", started());
    }

    @Test
    public void taskReceiverMgrHandsTasksToTheReceiver() {
        Runnable run = () -> { };
        TaskReceiverMgr mgr = TaskReceiverMgr.getInstance();
        mgr.setTaskReceiver(null);
        mgr.beginTask(ITaskReceiver.REFRESH_ONLINE_STATE_TASKID, "lost", run);
        mgr.setTaskReceiver(new Rec("r"));
        mgr.beginTask(ITaskReceiver.FORWARD_MESSAGE_TASKID, "obj", run);
        mgr.setTaskReceiver(null);
        // Only the task begun while a receiver was set arrives, with the id, object and runnable
        // passed; the one begun with no receiver is dropped for good.
        assertEquals(List.of("r:task 2 obj " + run), events);
    }
}
