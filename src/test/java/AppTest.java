/*
 * Drives the app's screens end to end under Robolectric. Each test sends an AppDriver text
 * commands such as tap, type, item, date, rotate and send, and checks the text screen it answers:
 * the title between == marks, then one id: value line per widget. The state a screen leaves is
 * read straight from MainActivity.ghd, and bookings are read from the driver's server.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.syvenix.health.MainActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import lib.Lib;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.AppDriver;

/** The app's jobs, each driven as a person would through MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own driver, started and
     * stopped around it.
     */
    AppDriver app = new AppDriver();

    @Before
    public void start() {
        app.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Runs the commands and answers the last screen, failing on an error line. */
    String run(String... commands) {
        String screen = null;
        for (String c : commands) {
            screen = app.run(c);
            // An answer beginning with error fails the test, with the command and that answer as
            // the message.
            assertFalse(c + "\n" + screen, screen.startsWith("error"));
        }
        return screen;
    }

    /**
     * These are plain substring checks; an expected line ending in a newline pins the whole value,
     * so a longer name cannot match it.
     */
    static void has(String screen, String... lines) {
        for (String line : lines)
            assertTrue(screen, screen.contains(line));
    }

    /** The first bookable day from today on that falls on the weekday (Calendar's numbering). */
    static Calendar bookable(int weekday) {
        // Starts two days ahead, where the slot list begins, then steps one day at a time. From a
        // Saturday, MONDAY is reached at once, two days on; from a Friday the walk passes Sunday
        // and stops three days on.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 2);
        while (c.get(Calendar.DAY_OF_WEEK) != weekday)
            c.add(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    static String day(Calendar c) {
        // Uses the same pattern and locale as the date part of GHD.getDateStr, so results match
        // the slot labels.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    @Test
    public void opensOnTheServiceMenuWhoseHospitalButtonOpensTheSearch() {
        assertTrue(app.screen().startsWith("== 健康服务 =="));
        has(run("tap ayyz"), "== 按医院找 ==", "listview[0]: 市第一人民医院\n");
    }

    @Test
    public void hospitalSearchSwitchesAreasFiltersAndOpensTheTappedHospital() {
        has(run("tap ayyz", "tap rbt2"), "listview[0]: 县人民医院\nlistview[1]: 县妇幼保健院\n");
        String s = run("tap rbt1", "type h2_searchView 第二");
        has(s, "listview[0]: 市第二人民医院\n");
        assertFalse(s, s.contains("listview[1]"));
        has(run("type h2_searchView 无此医院"), "emptyView: 无搜索结果");
        // Tapping the empty view clears the search text and brings the whole list back.
        has(run("tap emptyView"), "h2_searchView: \n", "listview[2]: 市第二人民医院\n");
        // the row tapped in the filtered list, not the row at that place in the whole list
        has(run("type h2_searchView 第二", "item listview 0"), "== 市第二人民医院 ==");
        // ghd.yyid now holds the id of the hospital tapped in the filtered list.
        assertEquals(3, MainActivity.ghd.yyid);
    }

    @Test
    public void departmentsListInSectionsFilterAndOpenTheDoctors() {
        // Departments come in sections: the 内科 group first, with 外科 starting at row 4.
        has(run("tap ayyz", "item listview 0"), "listview[0]: 内科\nlistview[1]: 心血管内科\n", "listview[4]: 外科\n");
        String s = run("type h2_searchView 骨");
        has(s, "listview[0]: 骨科\n");
        assertFalse(s, s.contains("listview[1]"));
        has(run("item listview 0"), "== 骨科 ==");
        assertEquals("骨科", MainActivity.ghd.ksn);
    }

    @Test
    public void mapTabMarksTheHospitalAndFollowsTheDevicesFix() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(120.5);
        // The fix is set before the map tab opens, so the first render already shows it as me
        // beside the hospital's centred marker.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        String s = run("tap ayyz", "item listview 0", "tap rbt2");
        has(s, "bmapView: centre 30.2741, 120.1551 zoom 14.0; marker 30.2741, 120.1551; me 30.5, 120.5\n");
        assertFalse(s, s.contains("listview"));
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(31.0);
        moved.setLongitude(121.0);
        moved.setTime(System.currentTimeMillis());
        // Delivers the moved fix to the location listeners; tapping the tab again renders the map
        // with it.
        shadowOf(lm).simulateLocation(moved);
        has(run("tap rbt2"), "; me 31.0, 121.0\n");
    }

    @Test
    public void doctorsShowTheirWeekdaysAndAFilteredTapOpensThatDoctorsSlots() {
        String s = run("tap ayyz", "item listview 0", "item listview 1");
        // A doctor's weekdays are listed compactly, 周一三五 for Monday, Wednesday and Friday, and a
        // doctor with no schedule shows 无排班.
        has(s, "listview[0]: 王静 主任医师 擅长心血管内科常见病、疑难病的诊治 周一三五\n", "listview[1]: 李俊 副主任医师 暂无介绍 无排班\n");
        s = run("type h2_searchView 张", "item listview 0");
        has(s, "== 选择预约时间 ==", "name: 张雪\n");
        assertEquals("张雪", MainActivity.ghd.zjn);
    }

    @Test
    public void byDateShowsTheDoctorsOfThatWeekdayAndTheirSlotsThatDay() {
        Calendar monday = bookable(Calendar.MONDAY);
        // By-date mode: picking the first bookable Monday and confirming lists only doctors
        // scheduled on Mondays.
        String s = run("tap ayyz", "item listview 0", "item listview 1", "tap rbt2", "date calendarView " + day(monday), "tap btndate");
        has(s, "周一排班的)", "listview[0]: 王静", "listview[1]: 张雪");
        assertFalse(s, s.contains("李俊"));
        s = run("item listview 1");
        has(s, "name: 张雪\n", "listview[0]: " + day(monday) + " 周一  下午\n");
        assertFalse(s, s.contains("listview[1]"));
    }

    @Test
    public void slotsRunFromTwoDaysAheadForAMonthAndATapOpensTheOrder() {
        // a turn of the phone rebuilds every screen on the way from the saved state
        String s = run("tap ayyz", "item listview 0", "item listview 1", "item listview 0", "rotate");
        Calendar first = bookable(Calendar.MONDAY);
        // 王静 works Monday, Wednesday and Friday, so the first slot is the earliest bookable of the
        // three. From a Monday, Wednesday is two days on and beats Friday and the next Monday.
        for (int d : new int[] { Calendar.WEDNESDAY, Calendar.FRIDAY })
            if (bookable(d).before(first))
                first = bookable(d);
        assertTrue(s, s.contains("listview[0]: " + day(first) + " "));
        s = run("item listview 0");
        // The tapped slot opens the order screen with the picked doctor, hospital, department and
        // that day.
        has(s, "== 提交订单 ==", "doc1: 王静\n", "v1: 市第一人民医院\n", "v2: 心血管内科\n", "v3: " + day(first));
    }

    @Test
    public void byNameOrdersTheTypedDoctorAtTheChosenDayAndPeriod() {
        Calendar tuesday = bookable(Calendar.TUESDAY);
        // By-name mode keeps the typed name with its space, and day2 picks the afternoon, hence 下午
        // in the label.
        String s = run("tap ayyz", "item listview 0", "item listview 1", "tap rbt3", "type name 赵 医生",
                "date date " + day(tuesday), "tap day2", "tap btnname");
        has(s, "== 提交订单 ==", "doc1: 赵 医生\n", "v3: " + day(tuesday) + " 周二  下午\n");
        // Not logged in, the first tap leads to login; logging in pops back to the order, where
        // the second tap books.
        run("tap btn", "type login 13800000008", "type pass 123456", "tap btnlogin");
        has(run("tap btn"), "== 提交成功 ==", "doc1: 赵 医生\n");
        // The booked date is the day without dashes followed by hour 14, the afternoon hour that
        // GHD.setTime sets.
        assertTrue(app.server.bookings().get(0), app.server.bookings().get(0).endsWith(" name 赵 医生 period 1 date "
                + day(tuesday).replace("-", "") + "14"));
    }

    @Test
    public void orderAsksForLoginThenBooksForTheLoggedInMember() {
        run("tap ayyz", "item listview 0", "item listview 1", "item listview 0", "item listview 0");
        // Booking while logged out opens login with a toast instead of sending.
        has(run("tap btn"), "== 会员登录 ==", "toast: 请先登录");
        has(run("type login 13900000009", "type pass abc123", "tap btnlogin"), "== 提交订单 ==", "gtv1: 李娜\n", "toast: 登录成功");
        has(run("tap rbt2", "tap btn"), "== 提交成功 ==", "doc1: 王静\n", "v2: 心血管内科\n");
        assertEquals(1, app.server.bookings().size());
        // The booking carries member 9, the member just logged in.
        assertTrue(app.server.bookings().get(0), app.server.bookings().get(0).startsWith("booked: member 9 department 11 doctor 1 "));
        has(run("tap btnok"), "== 健康服务 ==");
        // btnok emptied the back stack, so back from the menu leaves the menu showing.
        has(run("tap bar_back"), "== 健康服务 ==");
    }

    @Test
    public void loginRepliesThenMemberInfoSavesAndShowsEachRefusal() {
        has(run("tap bar_member", "type login 13000000000", "type pass x", "tap btnlogin"), "toast: 会员不存在");
        has(run("type login 13800000008", "tap btnlogin"), "toast: 密码错误");
        has(run("type pass 123456", "tap btnlogin"), "== 健康服务 ==", "toast: 登录成功");
        // Rotating rebuilds the member screen from saved state; its fields still come from ghd.
        has(run("tap bar_member", "rotate"), "== 会员信息 ==", "welcome: 张伟，欢迎您", "name: 张伟\n", "rbt1: (x) 男", "phone: 13800000008\n");
        has(run("type idNumber 123", "tap btn"), "toast: 身份号码错误");
        has(run("type idNumber 11010119960202222X", "tap btn"), "toast: 身份证号已被占用");
        has(run("type idNumber 110101198901011234", "type phone 2380000000", "tap btn"), "toast: 联系手机格式错误");
        has(run("type phone 13900000009", "tap btn"), "toast: 手机号被占用");
        // With the new phone accepted, an empty name gets the server's -1, 更新失败.
        has(run("type phone 13800000088", "type name ", "tap btn"), "toast: 更新失败");
        has(run("type name 张大伟", "tap rbt2", "type age 036", "tap btn"), "toast: 更新成功");
        assertEquals("张大伟", MainActivity.ghd.name);
        assertEquals("女", MainActivity.ghd.sex);
        // The typed age 036 is stored as 36, since it is parsed as an int before saving.
        assertEquals("36", MainActivity.ghd.age);
        assertEquals("13800000088", MainActivity.ghd.phone);
        MainActivity.ghd.memberID = 99;
        has(run("tap btn"), "toast: 会员ID错误");
        has(run("tap btn2"), "== 健康服务 ==");
    }

    @Test
    public void aReplyThatIsNoJsonArrayShowsAFailure() throws Exception {
        // Starts a loopback server on a free port that answers every path with an HTML page, so
        // the reply cannot be read as a JSON array.
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/", ex -> {
            byte[] body = "<html>服务器错误</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        page.start();
        run("tap bar_member", "type login 13800000008", "type pass 123456", "tap btnlogin", "tap bar_member");
        // Lib.uri is switched only after logging in, so the login still reaches the driver's
        // server and only the update gets the HTML.
        Lib.uri = "http://127.0.0.1:" + page.getAddress().getPort();
        try {
            has(run("tap btn"), "== 会员信息 ==", "toast: 获取失败");
        } finally {
            page.stop(0);
        }
    }

    @Test
    public void titleBarBackReturnsToThePreviousScreenAsItWas() {
        run("tap ayyz", "item listview 0", "item listview 1");
        String s = run("tap bar_back");
        // Back restores the department list as it was: seven rows ending with 骨科.
        has(s, "== 市第一人民医院 ==", "listview[6]: 骨科\n");
        assertFalse(s, s.contains("listview[7]"));
        s = run("tap bar_back");
        // A second back gives the full hospital list of three rows.
        has(s, "== 按医院找 ==", "listview[2]: 市第二人民医院\n");
        assertFalse(s, s.contains("listview[3]"));
    }
}
