/*
 * Drives the tiered login through AppTestSupport.signIn and IpLoginCore against a locally started
 * cloud server, then checks the returned Account, the host HttpAPI now uses, and the per-Wi-Fi row
 * read back by savedRow. Before each test, setUp starts the server on Wi-Fi, empties the login-IP
 * history and derives the school and classroom addresses from the cloud URL. The first test
 * restarts the server on altered data so the room belongs to another school. The second seeds a
 * stale row before signing in. The third logs in by address twice.
 */
package cn.com.melvonex.ebook.module.main.util;

import android.text.TextUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import cloud.CloudServer;
import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.AppTestSupport;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.common.util.NetUtils;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.db.THistoryLoginIP;
import cn.com.melvonex.ebook.db.TWifiIpInfo;
import cn.com.melvonex.ebook.db.service.impl.HistoryLoginIPListService;
import cn.com.melvonex.ebook.db.service.impl.TWifiIpInfoSerive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The tier rules of the login (cloud, then the school server, then the classroom box), against
 * the cloud server stand-in: what is saved per Wi-Fi, where the app goes on, and what a lower tier
 * that cannot be reached leaves the user with.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginCoreTest {

    /**
     * Reassigned inside a test when the server is restarted, so tearDown stops whichever instance
     * is current.
     */
    private CloudServer cloud;
    private String school;
    private String room;

    @Before
    public void setUp() throws Exception {
        cloud = AppTestSupport.startCloud();
        AppTestSupport.onWifi();
        // Starting from an empty history lets addressLoginRecordsTheAddressOnce assert an exact
        // count.
        HistoryLoginIPListService.getService(AppApplication.appApplication).clearHistoryIPRecords();
        // Everything before the last "/cloud" of the cloud URL is kept, and the school and
        // classroom paths are appended to it, so all three tiers share one host and port.
        String base = cloud.getCloudUrl().substring(0, cloud.getCloudUrl().lastIndexOf("/cloud"));
        school = base + "/school/s01";
        room = base + "/room/r101";
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void refusingClassroomStillLogsInWithTheSchoolAccount() throws Exception {
        // The classroom box of the class is set up for another school: it refuses the student.
        cloud.stop();
        // Only plain files are copied, into a fresh temp folder, so the shared stub folder is left
        // untouched and subfolders are skipped.
        File data = Files.createTempDirectory("cloud-data").toFile();
        for (File f : new File("stubs/cloud/data").listFiles()) {
            if (f.isFile()) {
                Files.copy(f.toPath(), new File(data, f.getName()).toPath());
            }
        }
        File rooms = new File(data, "rooms.json");
        String json = new String(Files.readAllBytes(rooms.toPath()), StandardCharsets.UTF_8);
        // The search text must match the file exactly, spacing included; if it does not, the file
        // is written back unchanged and the assertions below fail.
        Files.write(rooms.toPath(), json.replace("\"id\": \"r101\", \"schoolKey\": \"s01\"",
                "\"id\": \"r101\", \"schoolKey\": \"s02\"").getBytes(StandardCharsets.UTF_8));
        // The altered copy is what the restarted server reads.
        cloud = CloudServer.start(9999, data);

        Account account = AppTestSupport.signIn("zhangsan@s01", "123456");

        // Type 2 goes with the school host here, while the classroom login below gives 3.
        assertEquals(2, account.getServerType());
        assertEquals(school, account.getHostUrl());
        assertFalse(TextUtils.isEmpty(account.getJsessionid()));
        assertEquals(school, HttpAPI.getInstance().getHostUrl());
        TWifiIpInfo row = savedRow("zhangsan@s01");
        assertEquals(school, row.getSchool_url());
        // The refused classroom is not written to the row.
        assertTrue(TextUtils.isEmpty(row.getClass_url()));
    }

    @Test
    public void rowWithOnlyAClassroomStartsAgainAtTheCloud() throws Exception {
        // The seeded row has a classroom URL for a room id the server does not know, and no cloud
        // or school URL.
        TWifiIpInfo stale = new TWifiIpInfo();
        stale.setWifi_name(NetUtils.getWifiSSIDName(AppApplication.appApplication));
        stale.setUser_id("zhangsan@s01");
        stale.setClass_url(room.replace("r101", "gone"));
        stale.setLogin_time(new Date());
        TWifiIpInfoSerive.getService(AppApplication.appApplication).insertWifiIpInfo(stale);

        Account account = AppTestSupport.signIn("zhangsan@s01", "123456");

        // The login ignores the dead classroom, goes back through the cloud, and reaches r101.
        assertEquals(3, account.getServerType());
        assertEquals(room, account.getHostUrl());
        TWifiIpInfo row = savedRow("zhangsan@s01");
        // The row is refilled with all three tiers.
        assertEquals(cloud.getCloudUrl(), row.getCould_url());
        assertEquals(school, row.getSchool_url());
        assertEquals(room, row.getClass_url());
    }

    @Test
    public void addressLoginRecordsTheAddressOnce() throws Exception {
        Account account = null;
        for (int i = 0; i < 2; i++) {
            // A one-element array lets the anonymous callback hand the account out. A fresh array
            // per round means the wait only sees this round's result.
            final Account[] result = new Account[1];
            new IpLoginCore(room, "zhangsan", "123456", new LoginInterface() {
                @Override
                public void loginSuccess(Account a) {
                    result[0] = a;
                }

                @Override
                public void loginFail() {
                }
            }).loginFlow();
            AppTestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return result[0] != null;
                }
            });
            account = result[0];
        }

        // A bare user name comes back with its school suffix.
        assertEquals("zhangsan@s01", account.getJ_username());
        List<THistoryLoginIP> history = HistoryLoginIPListService.getService(AppApplication.appApplication).getHistoryLoginIPList();
        // Two logins to the same address leave a single history entry.
        assertEquals(1, history.size());
        assertEquals(room, history.get(0).getIp());
        assertEquals("七(1)班教室", history.get(0).getClass_name());
        assertEquals(room, savedRow("zhangsan@s01").getClass_url());
    }

    /**
     * Looks the row up by the current SSID and user, and fails the test when there is none.
     */
    private static TWifiIpInfo savedRow(String user) {
        TWifiIpInfo row = TWifiIpInfoSerive.getService(AppApplication.appApplication)
                .findWifiIpInfoByWifiName(NetUtils.getWifiSSIDName(AppApplication.appApplication), user);
        assertNotNull(row);
        return row;
    }
}
