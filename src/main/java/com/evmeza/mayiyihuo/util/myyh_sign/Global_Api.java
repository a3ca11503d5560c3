/*
 * Process-wide holder of client fields that are serialised into a JSON header string for API
 * requests, created lazily through a double-checked singleton.
 */
package com.evmeza.mayiyihuo.util.myyh_sign;

import com.evmeza.mayiyihuo.SApplication;

public class Global_Api
{
    public String Sign = "";

    public String Token = "";   //令牌
    public int OS = 2;
    public String IP = "";
    public String IMEI = "";
    public String IMSI = "";

    private static Global_Api global_api;

    private Global_Api()
    {
    }

    public static Global_Api getInstance()
    {
        // The first check skips locking once the instance exists; the second check inside the lock
        // stops two threads from both creating one.
        if (global_api == null)
        {
            synchronized (Global_Api.class)
            {
                if (global_api == null)
                {
                    global_api = new Global_Api();
                }
            }
        }

        return global_api;
    }

    public String toApiString()
    {

        // OS is written unquoted as a number, and the token comes from SApplication's logged-in
        // user rather than the Token field.
        return String.format("{\"IMEI\":\"%s\",\"IMSI\":\"%s\",\"IP\":\"%s\",\"OS\":%s,\"Sign\":\"%s\",\"Token\":\"%s\"}",
                this.IMEI, this.IMSI, this.IP, this.OS, this.Sign, SApplication.getInstance().loginUser.getToken());

    }
}
