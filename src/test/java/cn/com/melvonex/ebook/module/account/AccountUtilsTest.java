package cn.com.melvonex.ebook.module.account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cloud.CloudServer;
import cn.com.melvonex.ebook.AppTestSupport;
import cn.com.melvonex.ebook.bean.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What the pad keeps of the logged-in account: a changed profile and a new password reach both
 * the current account and the saved rows the login screen lists, and logging out ends the
 * session but keeps the account in that list.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountUtilsTest {

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AppTestSupport.startCloud();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void changesReachTheSavedRowsAndLogoutKeepsTheAccount() throws Exception {
        AppTestSupport.signIn("zhangsan@s01", "123456");
        AccountUtils accounts = AccountUtils.getInstance();
        assertTrue(accounts.isLogin());

        Account changed = accounts.getLoginAccount();
        changed.setUserName("张小三");
        accounts.saveAccount(changed);
        accounts.editPassword("654321");
        assertEquals("张小三", accounts.getLoginAccount().getUserName());
        assertEquals("654321", accounts.getLoginAccount().getJ_password());

        accounts.loginOut();
        assertFalse(accounts.isLogin());
        List<Account> listed = accounts.getAccountList();
        assertEquals(1, listed.size());
        assertEquals("zhangsan@s01", listed.get(0).getJ_username());
        assertEquals("张小三", listed.get(0).getUserName());
        assertEquals("654321", listed.get(0).getJ_password());
    }
}
