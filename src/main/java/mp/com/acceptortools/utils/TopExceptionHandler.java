package mp.com.acceptortools.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

import mp.com.acceptortools.ui.activity.BaseActivity;

/**
 * Writes the stack trace of an uncaught exception to the log report, then hands the exception on
 * to the handler that was in place before.
 */
public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler mDefaultHandler;
    private final BaseActivity mActivity;

    public TopExceptionHandler(BaseActivity activity) {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        mActivity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter report = new StringWriter();
        throwable.printStackTrace(new PrintWriter(report));
        mActivity.pti_createLogFile(report.toString());
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }
}
