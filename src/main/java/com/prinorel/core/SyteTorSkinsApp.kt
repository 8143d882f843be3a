/*
 * Application class that sets up process-wide services at start-up. onCreate loads the local feed
 * JSON and builds the Room database, then initialises Firebase, the locale service and OneSignal
 * with the received and opened handlers. Last, it reads the ChromeCast manager when the app model
 * has ChromeCast. The companion object holds the instance, the database and the
 * launched-from-notification flag, which other classes read statically.
 */
package com.prinorel.core

import android.content.Context
import androidx.multidex.MultiDexApplication
import androidx.room.Room
import com.google.firebase.FirebaseApp
import com.norlazo.FeedManager
import com.norlazo.utils.AppModelHelper
import com.onesignal.OneSignal
import com.sytetor.core.NotificationOpenedHandler
import com.prinorel.core.room.AppDatabase
import com.prinorel.core.services.ChromeCastPlayerService
import com.prinorel.core.services.LocaleService
import timber.log.Timber

class SyteTorSkinsApp() : MultiDexApplication() {

    init {
        SyteTorSkinsApp.instance = this
    }

    companion object {

        /**
         * Set to true by the opened handler.
         */
        var wasLaunchedFromNotification = false
        private var instance: SyteTorSkinsApp? = null
        /**
         * The !! throws a NullPointerException if this is called before the constructor has run.
         */
        fun applicationContext(): Context = instance!!.applicationContext
        private var db: AppDatabase? = null
        /**
         * Null until onCreate builds the database.
         */
        val appDatabase: AppDatabase?
            get() = db
    }

    override fun onCreate() {
        super.onCreate()

        Timber.plant(Timber.DebugTree())

        // Load data
        FeedManager.load(this, getString(R.string.local_json))

        // Room database
        db = Room.databaseBuilder(this, AppDatabase::class.java, AppDatabase.DB_NAME)
            .fallbackToDestructiveMigration()
            .build()

        // Firebase init
       FirebaseApp.initializeApp(this)

        // lang translations
        LocaleService.init(this)

        // Setup OneSignal push notifications
        OneSignal.startInit(this)
            .setNotificationReceivedHandler(NotificationReceivedHandler())
            .setNotificationOpenedHandler(NotificationOpenedHandler())
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.InAppAlert)
            .init()

        // Initialise ChromeCast manager if the app uses ChromeCast
        if (AppModelHelper.hasChromeCast()) {
            // The value read here is not used. Any work happens in the property's getter or
            // initialiser.
            ChromeCastPlayerService.chromeCastManager
        }
    }

}
