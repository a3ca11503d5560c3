/*
 * Hook that LoginActivity invokes after login succeeds, if one is set as app.loginedBlock.
 */
package com.evmeza.mayiyihuo.function.login;

public interface LoginedBlockInterface {
    void onLogined();
}
