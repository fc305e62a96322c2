/*
 * Logs SDK messages to Logcat and can also append them to a text file on external storage. Each
 * level method (v, d, i, w, e) prints to Logcat when isDebugModel is set. When isSaveDebugInfo is
 * set, it also submits a task to the shared thread pool that writes a timestamped line. The
 * Throwable variants of e start a new thread instead, gated by isSaveCrashInfo. All file output
 * goes through the synchronized write, which resolves its path once through getFile and caches it
 * in mFileName, so later lines go to the same file.
 */
package com.calmelia.iotsdk.log;

import android.os.Environment;
import android.util.Log;

import com.calmelia.iotsdk.thread.ThreadPoolManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * <BR/>
 *     功能描述: SDK调试工具
 * <BR/>
 */
public class SkyLog {

    /**
     * 是否显示控制台Debug日志
     */
    public static boolean isDebugModel = true;
    /**
     * 是否保存普通调试日志到本地
     */
    public static boolean isSaveDebugInfo = false;
    /**
     * 是否保存异常debug信息
     */
    public static boolean isSaveCrashInfo = true;
    /**
     * 文件缓存路径
     */
    public static String mFileName;
    /**
     * sdcard缓存根目录
     */
    public static final String CACHE_DIR_NAME = "skylog";


    /**
     * 顶层调试API，所有调试均使用该接口
     */
    public static void v(final String tag ,final String msg) {

        // Console output and file output are gated separately, so one call can produce either,
        // both or neither.
        if (isDebugModel) {

            Log.v(tag,msg);

        }

        if (isSaveDebugInfo) {
            // The file write runs on a pool thread so the caller never waits on disk I/O; time()
            // is evaluated inside call(), so the file timestamp is when the task ran, which can
            // lag the Logcat entry.
            ThreadPoolManager.getInstance().submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // Each line has the form "[MM-dd-HH-mm-ss] v: tag --> msg" plus a newline; the
                    // other levels differ only in the letter.
                    write(time() + "v: " + tag + " --> " + msg + "\n");

                    return null;
                }
            });

        }
    }

    public static void d(final String tag ,final String msg) {

        if (isDebugModel) {

            Log.d(tag,msg);

        }

        if (isSaveDebugInfo) {

            ThreadPoolManager.getInstance().submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    write(time() + "d: " + tag + " --> " + msg + "\n");

                    return null;
                }
            });

        }
    }

    public static void i(final String tag ,final String msg) {

        if (isDebugModel) {

            Log.i(tag,msg);

        }

        if (isSaveDebugInfo) {

            ThreadPoolManager.getInstance().submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    write(time() + "i: " + tag + " --> " + msg + "\n");
                    return null;
                }
            });

        }
    }

    public static void w(final String tag ,final String msg) {

        if (isDebugModel) {

            Log.w(tag,msg);

        }

        if (isSaveDebugInfo) {
            ThreadPoolManager.getInstance().submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    write(time() + "w: " + tag + " --> " + msg + "\n");
                    return null;
                }
            });

        }
    }

    public static void e(final String tag ,final String msg) {

        if (isDebugModel) {

            Log.e(tag,msg);

        }

        if (isSaveDebugInfo) {
            ThreadPoolManager.getInstance().submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    write(time() + "e: " + tag + " --> " + msg + "\n");
                    return null;
                }
            });

        }
    }

    /**
     * call stack only，no msg
     * @param tag Target tag
     * @param tr Throwable object
     */
    public static void e(final String tag , final Throwable tr) {

        // A null msg makes the three-argument form skip Logcat, so only the stack trace reaches
        // the file.
        e(tag, null, tr);

    }

    /**
     * print the msg and call stack info
     * @param tag
     * @param msg
     * @param tr
     */
    public static void e(final String tag, final String msg , final Throwable tr) {

        // Only msg goes to Logcat; the stack trace is never printed to the console here.
        if (isDebugModel && msg != null) {
            Log.e(tag,msg);
        }

        // Crash lines depend on isSaveCrashInfo, not isSaveDebugInfo, and each call starts its own
        // thread rather than using the pool.
        if (isSaveCrashInfo) {
            new Thread() {
                public void run() {

                    // When tr is null or has an UnknownHostException in its cause chain, the
                    // written line is just the timestamp, tag and [CRASH] marker with an empty
                    // trace.
                    write(time() + tag + " [CRASH] --> " + getStackTraceString(tr) + "\n");

                }
            }.start();
        }
    }

    /**
     * 获取异常信息
     * @param tr 异常
     * @return 异常的堆栈信息
     */
    public static String getStackTraceString(Throwable tr) {
        if (tr != null) {
            // 网络不可达类异常不输出堆栈
            Throwable t = tr;
            // Walks the whole cause chain, so a wrapper exception caused by an
            // UnknownHostException also returns an empty string.
            while (t != null) {
                if (t instanceof UnknownHostException) {
                    return "";
                }
                t = t.getCause();
            }

            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            // printStackTrace writes the full trace, including the "Caused by" sections, into the
            // in-memory StringWriter.
            tr.printStackTrace(pw);
            return sw.toString();
        } else {
            return "";
        }
    }

    private static String time() {
        StringBuilder sb = new StringBuilder();
        // A new formatter is built per call, so the pool threads and crash threads share no
        // formatter state.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-HH-mm-ss");
        sb.append("[");
        sb.append(sdf.format(new Date(System.currentTimeMillis())));
        sb.append("] ");
        return sb.toString();
    }

    private static String date(){
        // Minute resolution names the file, for example "MM-dd-HH-mm.txt"; it is only used on the
        // first getFile call, because the path is cached afterwards.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-HH-mm");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 保存异常输出日志到外部存储
     * @param content 日志内容
     */
    public static synchronized void write(String content) {

        // IOException is printed and swallowed so a failed write never reaches the logging caller.
        try {
            String filepath = getFile();

            if (filepath != null) {
                // Opens in append mode and closes after each line, so every line is flushed before
                // the lock is released.
                FileWriter mWriter = new FileWriter(filepath, true);
                try {
                    mWriter.write(content);
                } finally {
                    mWriter.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取文件输出的全路径
     * @return String 全路径
     */
    public static String getFile() {
        // Once set, the cached path is returned without checking storage again; assigning
        // mFileName beforehand redirects all output.
        if (mFileName != null) {
            return mFileName;
        }

        File sdDir = null;

        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        if (sdCardExist) {

            sdDir = Environment.getExternalStorageDirectory();// 获取跟目录

        }

        // With storage unmounted, null makes write drop the line; nothing is cached, so the next
        // call tries again.
        if (sdDir == null) {

            return null;
        }

        // 路径
        File cacheDir = new File(sdDir + File.separator
                + CACHE_DIR_NAME);
        if (!cacheDir.exists()) {
            // mkdir creates only the last directory level and its result is ignored; if the folder
            // is missing, the later FileWriter throws an IOException, which write catches.
            cacheDir.mkdir();
        }
        // 文件
        File filePath = new File(cacheDir, date() + ".txt");
        mFileName = filePath.toString();
        return filePath.toString();
    }
}
