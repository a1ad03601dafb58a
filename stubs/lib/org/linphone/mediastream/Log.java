// Stand-in for org.linphone.mediastream.Log (linphone's varargs logger): joins the arguments and
// writes them to android.util.Log under the tag "Linphone".
package org.linphone.mediastream;

public final class Log {

    private static final String TAG = "Linphone";

    private Log() {
    }

    private static String join(Object... objects) {
        StringBuilder sb = new StringBuilder();
        for (Object o : objects) {
            sb.append(o);
        }
        return sb.toString();
    }

    public static void d(Object... objects) {
        android.util.Log.d(TAG, join(objects));
    }

    public static void i(Object... objects) {
        android.util.Log.i(TAG, join(objects));
    }
}
