/*
 * Callback for the login flow: the account on success, otherwise a failure signal.
 */
package cn.com.melvonex.ebook.module.main.util;

import cn.com.melvonex.ebook.bean.Account;

public interface LoginInterface {
    void loginSuccess(Account account);
    void loginFail();
}
