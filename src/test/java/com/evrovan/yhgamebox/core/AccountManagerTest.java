package com.evrovan.yhgamebox.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrovan.yhgamebox.pojo.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    @Test
    public void aSavedAccountIsReadBackOnTheNextStartAndAClearedOneIsNot() {
        AccountManager accounts = AccountManager.getInstance();
        Account account = new Account();
        account.setOpenid("core-open-1");
        account.setLoginType("4");
        accounts.saveAccount(account);

        accounts.init(RuntimeEnvironment.getApplication());
        assertNotSame(account, accounts.getAccount());
        assertEquals("core-open-1", accounts.getAccount().getOpenid());
        assertTrue(accounts.isLoggedIn());

        accounts.clearAccount();
        accounts.init(RuntimeEnvironment.getApplication());
        assertNull(accounts.getAccount());
        assertFalse(accounts.isLoggedIn());
    }
}
