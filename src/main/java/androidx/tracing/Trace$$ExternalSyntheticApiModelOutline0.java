/*
 * Static, stateless helpers that pass their arguments straight to platform APIs: building
 * content-trigger URIs, class loaders and touch-delegate info, setting window and editor fields,
 * and starting a foreground service with a type.
 */
package androidx.tracing;

import android.app.Notification;
import android.app.job.JobInfo;
import android.net.Uri;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import androidx.work.impl.foreground.SystemForegroundService;

import dalvik.system.DelegateLastClassLoader;

import java.util.Map;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static JobInfo.TriggerContentUri m(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    /**
     * Classes are looked up in dexPath before the parent loader is asked, which is the
     * delegate-last order this loader type defines.
     */
    public static DelegateLastClassLoader m(String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

    public static void m() {
    }

    public static void m(WindowManager.LayoutParams layoutParams, int cutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = cutoutMode;
    }

    public static void m(EditorInfo editorInfo, String[] mimeTypes) {
        editorInfo.contentMimeTypes = mimeTypes;
    }

    /**
     * serviceType goes to the three-argument startForeground overload, which declares the
     * foreground service type along with the notification.
     */
    public static void m(SystemForegroundService service, int id, Notification notification, int serviceType) {
        service.startForeground(id, notification, serviceType);
    }

    public static void m$1() {
    }

    public static AccessibilityNodeInfo.TouchDelegateInfo m(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }
}
