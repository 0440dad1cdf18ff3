/*
 * Keeps the bound service's foreground notification up to date, showing upload and download rates
 * plus a data figure while the screen is on. A screen broadcast receiver, registered in init,
 * drives handleAction, which sets the foreground flag and adds or removes the traffic listener.
 * Each traffic update rewrites the content text, restarts a one-minute timer and reposts the
 * notification under id 100. The timer task measures latency, retries on failure and can stop the
 * service through ServiceManager. destroy must run once at the end to release the receiver,
 * listener, timer and notification.
 */
package unnamed

import android.app.KeyguardManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat

import com.caltavik.auro.vsdk.AuroVSDK
import com.caltavik.auro.vsdk.Exception.SDKErrorException
import com.pelvorix.vbox.main.R
import com.caltavik.auro.vsdk.bg.BaseService

import java.util.Timer
import java.util.TimerTask

class ServiceNotification(private val service: BaseService.Interface, profileName: String, channel: String, private val isVisible: Boolean = false) {

    /**
     * Replaced on each startTimer call, so at most one task is pending at a time.
     */
    private var timer: Timer? = Timer()
    /**
     * Read from the timer thread through startTimer; once true, no further task is scheduled.
     */
    @Volatile private var destroyed = false
    private val keyGuard = ContextCompat.getSystemService(service as Context, KeyguardManager::class.java)!!
    private val notificationManager by lazy {
        (service as Context).getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Lazy, so the same listener instance is added, refreshed and later removed.
     */
    private val callback2 by lazy {
        object : StateCallbacks.ProxyStateListener {
        override fun stateChanged(state: Int, profileName: String?, msg: String?) {
        }

        override fun trafficUpdated(sess: Long, rxRate: Long, txRate: Long, txTotal: Long, rxTotal: Long) {
            var down = ServiceManager.getContext().getString(R.string.speed,SizeFormatter.formatFileSize(ServiceManager.getApp(), rxRate))
            var  up = ServiceManager.getContext().getString(R.string.speed,SizeFormatter.formatFileSize(ServiceManager.getApp(), txRate))
            var total = PrefsStore.getInstance(service as Context).getDataValue()
            var endTime = PrefsStore.getInstance(service as Context).getDataTime()
            // Each update cancels the pending task and schedules a fresh one, so the latency check
            // runs only after 60 seconds pass with no further traffic update.
            startTimer()
            AppLog.log("BG","datavalue:"+total+",datatime:"+endTime)
            // Once the stored end time has passed, the figure is total minus this session's tx
            // plus rx. For example, total 1000 and tx plus rx of 1200 give "-" followed by the
            // formatted 200. Before that time, total is shown unchanged.
            var data = if ((endTime - SystemClock.elapsedRealtime())<0){
                //已经过期
                if (total - (txTotal + rxTotal) > 0){
                    ServiceManager.getContext().getString(R.string.speed1,SizeFormatter.formatFileSize(ServiceManager.getApp(), total - (txTotal + rxTotal)))
                }else{
                    ServiceManager.getContext().getString(R.string.speed1,"-"+SizeFormatter.formatFileSize(ServiceManager.getApp(), -(total - (txTotal + rxTotal))))
                }

            }else{
                //未过期
                ServiceManager.getContext().getString(R.string.speed1,SizeFormatter.formatFileSize(ServiceManager.getApp(), total))
            }
            // An empty stored string falls back to R.string.down_up. The format receives up, down
            // and data in that order, so a custom string must place its three arguments to match.
            var notificationString = if (PrefsStore.getInstance(service as Context).getNotificationString()==""){
                ServiceManager.getContext().getResources().getString(R.string.down_up)
            }else{
                PrefsStore.getInstance(service as Context).getNotificationString()
            }

            builder.setContentText(String.format(notificationString,up,down,data))

            if (ServiceManager.getContentIntent()!=null){
                builder.setContentIntent(ServiceManager.getContentIntent())
            }

            updateNotification()
    }

        override fun onTrafficPersisted(id: Long) {
        }
    }}

    /**
     * The filter admits only the listed actions, so every delivered intent carries one.
     */
    private val lockReceiver = broadcastReceiver { _, intent -> handleAction(intent.action!!) }

    /**
     * Read once here; updateNotification reads the stored name again on each call.
     */
    val name = PrefsStore.getInstance(service as Context).getNotificationName()

    private val builder: NotificationCompat.Builder
    private val appNotificationManager: NotificationManager
    private var callbackRegistered = false
    private var foreground = false
    private var retryCount = 0

    init {
        builder= NotificationCompat.Builder(ServiceManager.getApp(), "vpn_notification_chanel")
            .setWhen(0)
            .setColor(ContextCompat.getColor(service as Context, R.color.color_FF5155AA))
            .setTicker(ServiceManager.getContext().getString(R.string.app_name))
            .setContentTitle(ServiceManager.getContext().getString(R.string.app_name))
            .setSmallIcon(R.mipmap.notification_lightning)
            .setPriority(NotificationCompat.PRIORITY_MAX)
        appNotificationManager = ServiceManager.getApp().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Starts true, but the forced handleAction below posts the notification anyway because
        // force bypasses the equality check in setForeground.
        foreground = true
        if (name!= ""){
            builder.setTicker(name)
                .setContentTitle(name)
        }

        if (ServiceManager.getContentIntent()!=null){
            builder.setContentIntent(ServiceManager.getContentIntent())
        }
        // Below API 24 a Stop action is added that sends the CLOSE broadcast.
        if (Build.VERSION.SDK_INT < 24) {
            builder.addAction(R.drawable.ic_navigation_close, (service as Context).getString(R.string.stop),
                PendingIntent.getBroadcast(service as Context, 0, Intent("com.caltavik.auro.vsdk.CLOSE"), 0))
        }

        val powerManager = ContextCompat.getSystemService(service as Context, PowerManager::class.java)!!
        // Must run after builder is set, since updateNotification builds from it. Force skips the
        // state check, so the notification is posted at once, matching whether the screen is on at
        // construction.
        handleAction(if (powerManager.isInteractive) Intent.ACTION_SCREEN_ON else Intent.ACTION_SCREEN_OFF, true)

        val screenFilter = IntentFilter()
        screenFilter.addAction(Intent.ACTION_SCREEN_ON)
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF)
        // USER_PRESENT is subscribed only when visible and below API 26; it sets foreground to
        // true after unlock.
        if (isVisible && Build.VERSION.SDK_INT < 26) {
            screenFilter.addAction(Intent.ACTION_USER_PRESENT)
        }
        (service as Context).registerReceiver(lockReceiver, screenFilter)
    }

    /**
     * The flag makes removal happen once per registration, so destroy after a screen-off removes
     * nothing twice.
     */
    private fun unregisterCallback() {
        if (callbackRegistered) {
            service.data.listeners.removeListener(callback2)
            callbackRegistered = false
        }
    }

    private fun startTimer(){
        if (destroyed) return
        timer!!.cancel()
        timer=null
        timer = Timer()

        // 设置定时器任务

        timer!!.schedule(object : TimerTask() {
            override fun run() {
                AppLog.log("BG","timer.start")
                try {
                    var mTester = LatencyTester()
                    var delay=mTester.measure(service as Context, System.getProperty("vbox.time.url", "https://www.google.com"))
                    AppLog.log("BG","timer:"+delay)

                    // A result of -1 counts as a failure. Failures one to three raise retryCount
                    // from 0 to 3 and reschedule; the fourth consecutive failure stops the
                    // service.
                    if (delay==-1L){
                        if (retryCount>=3){
                            AppLog.log("BG","stop2")
                            ServiceManager.stop()
                        }else{
                            retryCount++
                            startTimer()
                        }
                    }else{
                        // Success resets the shared counter, asks the SDK for data usage and
                        // schedules the next check.
                        retryCount=0

                        var auroVsdk = AuroVSDK.getInstance(ServiceManager.getApp())
                        auroVsdk.getDataUsage()
                        startTimer()
                    }
                } catch (e: SDKErrorException) {
                    // Past three retries, the service stops only when the message contains 108 or
                    // 109. Otherwise no task is scheduled, and checks resume only when a traffic
                    // update calls startTimer.
                    if (retryCount>=3){
                        if (e.message.orEmpty().contains("108")||e.message.orEmpty().contains("109")){
                            ServiceManager.stop()
                        }
                    }else{
                        retryCount++
                        startTimer()
                    }
                    e.printStackTrace()
                }
            }
        }, 60000)
    }

    /**
     * On API 26 and above the channel is created on every call with the same id the builder uses.
     * Id 100 is also the one destroy cancels.
     */
    private fun updateNotification() {
        if (Build.VERSION.SDK_INT >= 26) {
            appNotificationManager.createNotificationChannel(
                NotificationChannel("vpn_notification_chanel","vpn_notification_chanel_name",
                NotificationManager.IMPORTANCE_LOW)
                )
        }
        var name = PrefsStore.getInstance(service as Context).getNotificationName()
        if (name!=""){
            //通过startForeground()方法把Service设置为前台模式
            (service as Service).startForeground(100,
                    builder.setTicker(PrefsStore.getInstance(service as Context).getNotificationName())
                            .setContentTitle(PrefsStore.getInstance(service as Context).getNotificationName())
                            .build())
        }else{
            //通过startForeground()方法把Service设置为前台模式
            (service as Service).startForeground(100,
                    builder.setTicker(ServiceManager.getContext().getString(R.string.app_name))
                            .setContentTitle(ServiceManager.getContext().getString(R.string.app_name))
                            .build())
        }


    }

    /**
     * Without force, acts only while service.data.state is 2. Screen on shows foreground only if
     * visible and the keyguard is unlocked, and refreshes the listener so the text fills
     * immediately. Screen off drops the listener, so no updates arrive while dark.
     */
    private fun handleAction(action: String, force: Boolean = false) {
        if (force || service.data.state == 2) when (action) {
            Intent.ACTION_USER_PRESENT -> setForeground(true, force)
            Intent.ACTION_SCREEN_ON ->{
                setForeground(isVisible && !keyGuard.isKeyguardLocked, force)
                service.data.listeners.addListener(callback2)
                service.data.listeners.refresh(callback2)
                callbackRegistered = true}
            Intent.ACTION_SCREEN_OFF -> {
                setForeground(false, force)
                unregisterCallback()
            }
        }
    }

    fun destroy() {
        // Set before cancelling, so a task already running cannot schedule another one through
        // startTimer.
        destroyed = true
        timer?.cancel()
        (service as Service).unregisterReceiver(lockReceiver)
        unregisterCallback()
        (service as Service).stopForeground(true)
        notificationManager.cancel(100)
    }

    /**
     * Reposts only when the value changes or force is set. Both paths call startForeground, so the
     * flag decides whether to repost, not whether the service runs in the foreground.
     */
    private fun setForeground(value: Boolean, force: Boolean) {
        if (foreground != value) {
            foreground = value
            updateNotification()
        } else if (force) {
            updateNotification()
        }
    }

    companion object

}
