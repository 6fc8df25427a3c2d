/*
 * Shows long toasts telling the user that a connection timed out or that the network settings
 * should be checked.
 */
package com.syrezo.wedding.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void outTime(Context context){
        Toast.makeText(context, "连接超时", Toast.LENGTH_LONG).show();
    }
    public static void connectionError(Context context){
        Toast.makeText(context, "请检查网络设置", Toast.LENGTH_LONG).show();
    }
}
