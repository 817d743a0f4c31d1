// Stand-in for the push library's logger: writes to Android's log at the given level.
package unnamed;

import android.util.Log;

class SdkLogger {
    enum LogLevel {
        ERROR(Log.ERROR), INFO(Log.INFO);

        final int priority;

        LogLevel(int priority) {
            this.priority = priority;
        }
    }

    static void log(LogLevel level, String message, Throwable t) {
        Log.println(level.priority, "OneSignal", message + "\n" + Log.getStackTraceString(t));
    }
}
