package com.example.busdock.util;

import android.content.Context;
import android.util.Log;

/**
 * Error logger whose tag is the simple class name and whose text includes the calling method.
 */
public final class Log2 {
    public static void e(Context context, String msg) {
        String tag = context.getClass().getName().substring(context.getClass().getName().lastIndexOf(".") + 1);
        // Index 1 skips this method, so it names the method that called Log2.e (the same on the
        // JVM and on Android, whose Thread.getStackTrace adds frames of its own); wrapping this
        // call shifts it by one.
        String methodName = new Throwable().getStackTrace()[1].getMethodName();
        String log = "Method = " + methodName + "  Msg: \"" + msg + "\"";
        Log.e(tag, log);
    }

    public static void e(Class cls, String msg) {
        // For example, "com.example.busdock.util.GPS" becomes the tag "GPS".
        String tag = cls.getName().substring(cls.getName().lastIndexOf(".") + 1);
        String methodName = new Throwable().getStackTrace()[1].getMethodName();
        String log = "Method = " + methodName + "  Msg: \"" + msg + "\"";
        Log.e(tag, log);
    }
}
