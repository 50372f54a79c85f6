/*
 * Gathers static methods that each pass their arguments straight to one platform constructor or
 * setter and return the result. They keep no shared state, so they need no setup and can be called
 * in any order. They build notification channels, job content triggers, WebView tracing builders
 * and messages, and a class loader, and set a view flag; three others have empty bodies.
 */
package androidx.work.impl.utils

import android.app.NotificationChannel
import android.app.job.JobInfo
import android.net.Uri
import android.webkit.TracingConfig
import android.webkit.WebMessage
import android.webkit.WebMessagePort
import com.google.android.material.appbar.AppBarLayout
import dalvik.system.DelegateLastClassLoader

class NetworkApi23ExternalSyntheticApiModelOutline0 {

    companion object {
        /**
         * JvmStatic exposes each companion method as a static method, so Java callers need no
         * Companion reference.
         */
        @JvmStatic
        fun createNotificationChannel(
            channelId: String?,
            name: CharSequence?,
            importance: Int
        ): NotificationChannel {
            return NotificationChannel(channelId, name, importance)
        }

        @JvmStatic
        fun createTriggerContentUri(uri: Uri?, flags: Int): JobInfo.TriggerContentUri {
            return JobInfo.TriggerContentUri(uri, flags)
        }

        @JvmStatic
        fun createTracingConfigBuilder(): TracingConfig.Builder {
            return TracingConfig.Builder()
        }

        @JvmStatic
        fun createWebMessage(
            data: String?,
            ports: Array<WebMessagePort?>?
        ): WebMessage {
            return WebMessage(data, ports)
        }

        @JvmStatic
        fun createDelegateLastClassLoader(
            dexPath: String?,
            parent: ClassLoader?
        ): DelegateLastClassLoader {
            // The returned loader searches dexPath before delegating to parent, the reverse of the
            // usual parent-first order.
            return DelegateLastClassLoader(dexPath, parent)
        }

        @JvmStatic
        fun noOp() {}

        @JvmStatic
        fun applyKeyboardNavigationCluster(
            view: AppBarLayout,
            value: Boolean
        ) {
            view.setKeyboardNavigationCluster(value)
        }

        /**
         * Like noOp, this and noOp2 run nothing and return Unit.
         */
        @JvmStatic
        fun noOp1() {}

        @JvmStatic
        fun noOp2() {}
    }
}
