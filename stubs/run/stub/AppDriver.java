/*
 * Stand-in for the phone (no device here): starts the stand-in API server, points Lib.uri at it,
 * launches MainActivity under Robolectric, applies commands one a line and prints the screen after
 * each. main() reads the commands from standard input; tests call run() directly.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CalendarView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.syvenix.health.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import lib.Lib;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppDriver {
    public ApiServer server;
    ActivityController<MainActivity> controller;
    Activity activity;
    int toasts, notifications;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(AppDriver.class);
        for (Failure f : result.getFailures())
            System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void drive() throws Exception {
        start();
        System.out.println(screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (line.trim().length() == 0)
                continue;
            System.out.println("> " + line);
            System.out.println(run(line));
        }
        stop();
    }

    /** A fresh start of the app, as after the phone launches it. */
    public void start() {
        server = new ApiServer();
        Lib.uri = server.start();
        MainActivity.ghd = new MainActivity.GHD();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle(before);
    }

    public void stop() {
        server.stop();
    }

    /** Applies one command and answers the screen, or an error line. */
    public String run(String line) {
        String[] w = line.trim().split(" ", 3);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        try {
            switch (w[0]) {
                case "tap":
                    // performClick calls the click listener directly, without touch events and
                    // without checking isEnabled. A tap here therefore fires the listener of a
                    // disabled view, and a view that reacts only to touch listeners does not
                    // respond, unlike a finger on a real screen.
                    view(w[1]).performClick();
                    break;
                case "type":
                    ((TextView) view(w[1])).setText(w.length > 2 ? w[2] : "");
                    break;
                case "item":
                    AdapterView<?> list = (AdapterView<?>) view(w[1]);
                    int n = Integer.parseInt(w[2]);
                    if (n < 0 || n >= list.getCount())
                        return "error: no row " + n;
                    // The listener gets null as the clicked row view, where a real tap passes the
                    // row's own view. Code that reads the row view in onItemClick behaves
                    // differently here.
                    list.performItemClick(null, n, list.getItemIdAtPosition(n));
                    break;
                case "date":
                    View v = view(w[1]);
                    Calendar c = Calendar.getInstance();
                    c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(w[2]));
                    if (v instanceof CalendarView)
                        ((CalendarView) v).setDate(c.getTimeInMillis());
                    else
                        ((DatePicker) v).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    break;
                case "back":
                    // what the platform's back does (Robolectric's own onBackPressed only finishes)
                    if (!activity.getFragmentManager().popBackStackImmediate())
                        activity.finish();
                    break;
                case "rotate":
                    // the system rebuilds the activity from its saved state, as on a turn of the phone
                    activity = controller.recreate().get();
                    break;
                case "send":
                    Intent intent = Intent.parseUri(w[1] + (w.length > 2 ? " " + w[2] : ""), 0);
                    Context app = RuntimeEnvironment.getApplication();
                    if (intent.getData() == null)
                        app.sendBroadcast(intent);
                    else // Robolectric registers the manifest's receivers without their data filters: deliver as the system does
                        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0))
                            ((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
                    break;
                default:
                    return "error: unknown command " + w[0];
            }
        } catch (Exception e) {
            settle(before);
            return "error: " + e;
        }
        settle(before);
        return screen();
    }

    /** The shown view with that id name. */
    View view(String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        View v = id == 0 ? null : find(activity.findViewById(android.R.id.content), id);
        if (v == null)
            throw new IllegalArgumentException("no view " + name + " on screen");
        return v;
    }

    static View find(View v, int id) {
        if (v.getId() == id && v.isShown())
            return v;
        if (v instanceof ViewGroup && !(v instanceof AdapterView))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Runs the main looper, background loopers, HTTP requests and the threads started since before until all are done. */
    void settle(Set<Thread> before) {
        ThreadPoolExecutor pool = pool();
        for (int quiet = 0, round = 0; quiet < 3 && round < 500; round++) {
            for (Looper l : ShadowLooper.getAllLoopers())
                if (l != Looper.getMainLooper() && l.getThread().isAlive())
                    shadowOf(l).idle();
            // Main-looper time advances 10 ms of simulated clock per round, not real time. Once
            // three rounds in a row are quiet, the loop stops, and a message posted with a longer
            // delay stays pending until a later command settles again. On a phone, it would run
            // when its time came.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            boolean busy = pool.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
            for (Thread t : Thread.getAllStackTraces().keySet())
                busy |= !before.contains(t) && t.getState() == Thread.State.RUNNABLE;
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    static ThreadPoolExecutor pool() {
        try {
            Field f = Lib.class.getDeclaredField("client");
            f.setAccessible(true);
            return (ThreadPoolExecutor) ((com.loopj.android.http.AsyncHttpClient) f.get(null)).getThreadPool();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The title bar, each shown view with an id, then what is new: toasts, activities, notifications. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        if (activity.isFinishing())
            sb.append("(the app has closed)\n");
        else {
            View title = find(activity.findViewById(android.R.id.content), com.syvenix.health.R.id.title);
            sb.append("== ").append(title == null ? "" : ((TextView) title).getText()).append(" ==\n");
            print(activity.findViewById(android.R.id.content), sb);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            sb.append("intent: ").append(i.toUri(0)).append('\n');
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        for (; notifications < all.size(); notifications++) {
            Notification n = all.get(notifications);
            sb.append("notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" / ")
                    .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return sb.toString();
    }

    void print(View v, StringBuilder sb) {
        if (!v.isShown())
            return;
        String name = name(v);
        if (v instanceof AdapterView) {
            ListAdapter adapter = (ListAdapter) ((AdapterView<?>) v).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++)
                sb.append(name).append('[').append(i).append("]: ").append(text(adapter.getView(i, null, (ViewGroup) v))).append('\n');
            return;
        }
        if (name != null) {
            if (v instanceof CompoundButton)
                sb.append(name).append(": ").append(((CompoundButton) v).isChecked() ? "(x) " : "( ) ").append(((TextView) v).getText()).append('\n');
            else if (v instanceof TextView)
                sb.append(name).append(": ").append(((TextView) v).getText()).append('\n');
            else if (v instanceof CalendarView)
                sb.append(name).append(": ").append(new SimpleDateFormat("yyyy-MM-dd").format(((CalendarView) v).getDate())).append('\n');
            else if (v instanceof MapView) {
                BaiduMap map = ((MapView) v).getMap();
                sb.append(name).append(": centre ").append(map.getMapStatus().target).append(" zoom ").append(map.getMapStatus().zoom);
                for (MarkerOptions m : map.getOverlays())
                    sb.append("; marker ").append(m.getPosition());
                if (map.getLocationData() != null)
                    sb.append("; me ").append(map.getLocationData().latitude).append(", ").append(map.getLocationData().longitude);
                sb.append('\n');
            } else if (v instanceof DatePicker)
                sb.append(name).append(": ").append(((DatePicker) v).getYear()).append('-').append(((DatePicker) v).getMonth() + 1).append('-').append(((DatePicker) v).getDayOfMonth()).append('\n');
        }
        if (v instanceof ViewGroup && !(v instanceof CalendarView) && !(v instanceof DatePicker))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), sb);
    }

    static String name(View v) {
        try {
            return v.getId() <= 0 ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** The texts of a list row, joined by spaces. */
    static String text(View v) {
        if (v instanceof TextView)
            return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                if (t.length() > 0)
                    sb.append(sb.length() > 0 ? " " : "").append(t);
            }
        return sb.toString();
    }
}
