/*
 * Static logging front end over android.util.Log. Every method writes only while the shared
 * enabled flag is set, and that flag stays false until setEnabled(true) is called. buildLogMessage
 * prefixes each message with the calling thread's name and the caller's file, line and method,
 * taken from the current stack trace. Methods without a tag argument log under this class's simple
 * name.
 */
package com.gallezo.youguo.util;

import android.util.Log;

/**
 * 日志工具类
 * <p> 通过 {@link LogController#setEnabled(boolean)} 设置是否启用Log功能
 */
public class LogController {

    private static final String TAG = LogController.class.getSimpleName();
    
    private static final boolean DEFAULT_ENABLED = true;

    /** 标记是否开启日志输出功能 */
    private static boolean enabled;
    
    /** 私有构造函数 */
    private LogController() {
        
    }
    
    private static String buildLogMessage(String originalMsg) {
        
        final StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
        
        // Index 4 expects the stack to begin with the stack-walking frames, then buildLogMessage,
        // then exactly one public logging method; calling buildLogMessage from any other depth
        // reports a different frame as the caller.
        StackTraceElement invoker = stackTraces[4];
        
        final StringBuilder builder = new StringBuilder();
        // Output looks like "[ main: Foo.java: 42: bar() ] ___ message".
        builder.append("[ ");
        {
            builder.append(Thread.currentThread().getName()).append(": ");
            builder.append(invoker.getFileName()).append(": ");
            builder.append(invoker.getLineNumber()).append(": ");
            builder.append(invoker.getMethodName());
            builder.append("() ] ___ ");
        }
        builder.append(originalMsg);
        
        return builder.toString();
    }
    
    /**
     * 功能描述: 输出调试日志
     *
     * @param msg
     */
    public static void debug(String msg) {
        if (enabled) {
            // Checking the flag first skips the stack-trace walk entirely when logging is off.
            Log.d(TAG, buildLogMessage(msg));
        }
    }
    
    /**
     * 功能描述: 输出调试日志
     *
     * @param tag
     * @param msg
     */
    public static void debugWithTag(String tag, String msg) {
        if (enabled) {
            Log.d(tag, buildLogMessage(msg));
        }
    }
    
    public static void error(String msg) {
        if (enabled) {
            Log.e(TAG, buildLogMessage(msg));
        }
    }
    
    /**
     * 功能描述: 输出错误日志
     *
     * @param msg
     * @param e
     */
    public static void errorWithException(String msg, Exception e) {
        if (enabled) {
            // Log.e appends the exception's stack trace after the prefixed message.
            Log.e(TAG, buildLogMessage(msg), e);
        }
    }
    
    /**
     * 功能描述: 输出错误日志
     *
     * @param tag
     * @param msg
     */
    public static void errorWithTag(String tag, String msg) {
        if (enabled) {
            Log.e(tag, buildLogMessage(msg));
        }
    }
    
    /**
     * 功能描述: 输出信息日志
     *
     * @param msg
     */
    public static void info(String msg) {
        if (enabled) {
            Log.i(TAG, buildLogMessage(msg));
        }
    }
    
    /**
     * 功能描述: 输出信息日志
     *
     * @param tag
     * @param msg
     */
    public static void infoWithTag(String tag, String msg) {
        if (enabled) {
            Log.i(tag, buildLogMessage(msg));
        }
    }
    
    /**
     * Writes the same info-level output as info.
     */
    public static void logInfo(String msg) {
        if (enabled) {
            Log.i(TAG, buildLogMessage(msg));
        }
    }
    
    /**
     * Same as infoWithTag; the utilities in this package log through this variant.
     */
    public static void logInfoWithTag(String tag, String msg) {
        if (enabled) {
            Log.i(tag, buildLogMessage(msg));
        }
    }
    
    /**
     * 功能描述: 开启、关闭日志輸出功能
     *
     * @param enabled
     */
    public static void setEnabled(boolean enabled) {
        // Changes logging for every thread and caller at once, since the flag is static.
        LogController.enabled = enabled;
    }
    
    /**
     * 功能描述: 输出详细日志
     *
     * @param msg
     */
    public static void verbose(String msg) {
        if (enabled) {
            Log.v(TAG, buildLogMessage(msg));
        }
    }
    
    /**
     * 功能描述: 输出详细日志
     *
     * @param tag
     * @param msg
     */
    public static void verboseWithTag(String tag, String msg) {
        if (enabled) {
            Log.v(tag, buildLogMessage(msg));
        }
    }
    
    /**
     * 功能描述: 输出警告日志
     *
     * @param msg
     */
    public static void warn(String msg) {
        if (enabled) {
            Log.w(TAG, buildLogMessage(msg));
        }
    }
    
    /**
     * 功能描述: 输出警告日志
     *
     * @param msg
     * @param e
     */
    public static void warnWithException(String msg, Exception e) {
        if (enabled) {
            Log.w(TAG, buildLogMessage(msg), e);
        }
    }
    
    /**
     * 功能描述: 输出警告日志
     *
     * @param tag
     * @param msg
     */
    public static void warnWithTag(String tag, String msg) {
        if (enabled) {
            Log.w(tag, buildLogMessage(msg));
        }
    }
    
}
