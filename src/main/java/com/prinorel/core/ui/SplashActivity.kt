/*
 * Shows a splash image, then moves on to MainActivity once the app feed answers and any pre-roll
 * has played. The feed observer is registered before fetchLatest() is called. Each update or error
 * first offers a Splash pre-roll, and goes to next() only when none takes over. next() holds the
 * splash for at least SPLASH_PRE_DELAY ms, and proceed() opens the main screen and finishes this
 * one.
 */
package com.prinorel.core.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.norlazo.FeedManager
import com.prinorel.core.R
import com.prinorel.core.services.AppFeedService
import com.prinorel.core.utils.PreRollHelper
import com.squareup.picasso.Picasso
import io.reactivex.observers.DisposableObserver
import timber.log.Timber

class SplashActivity : BaseActivity() {

    private var disposableObserver: DisposableObserver<String>? = null
    private var timeActivityFirstShown: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Only the presence of EXTRA_LOCALE_CHANGE matters here; its value is not read.
        if (intent.hasExtra(EXTRA_LOCALE_CHANGE)) {
            findViewById<TextView>(R.id.splash_pls_wait).visibility = View.VISIBLE
        }

        // An empty splash_image_url falls back to the bundled splash drawable; otherwise Picasso
        // loads the URL and shows that drawable as placeholder and on error.
        if (!TextUtils.isEmpty(getString(R.string.splash_image_url))) {
            Picasso.with(this)
                .load(getString(R.string.splash_image_url))
                .error(R.drawable.splash)
                .placeholder(R.drawable.splash)
                .into(findViewById<ImageView>(R.id.splash_imv))
        } else {
            findViewById<ImageView>(R.id.splash_imv).setImageResource(R.drawable.splash)
        }

        timeActivityFirstShown = System.currentTimeMillis()

        appFeedFetch()
    }

    private fun next() {
        // Example: timeActivityFirstShown is taken at the end of onCreate, so an update 500 ms
        // later gives delta 500 and proceed() is posted 1500 ms later; an update at 2500 ms
        // proceeds at once.
        val delta = System.currentTimeMillis() - timeActivityFirstShown

        if (delta < SPLASH_PRE_DELAY) {
            Handler().postDelayed({
                proceed()
            }, SPLASH_PRE_DELAY - delta)
            return
        }

        proceed()
    }

    private fun proceed() {
        // Every feed update reaches next(), including the replayed last value and updates reaching
        // an earlier, finished splash, so only the first proceed opens the main screen.
        if (isFinishing) return
        startActivity(Intent(baseContext, MainActivity::class.java))
        finish()
    }

    private fun appFeedFetch() {
        disposableObserver = AppFeedService.observerFeed(object : DisposableObserver<String>() {
            override fun onComplete() {
                Timber.d("onComplete()")
            }

            override fun onNext(update: String) {
                FeedManager.updateIfNecessary(this@SplashActivity, update)
                if (!attemptPreRoll(PreRollHelper.PreRollTrigger.Splash)) {
                    next()
                } // else we just waiting for preRollComplete() to unwind and proceed
            }

            // A failed fetch takes the same path as an update, so the splash still moves on.
            override fun onError(e: Throwable) {
                e.printStackTrace()
                if (!attemptPreRoll(PreRollHelper.PreRollTrigger.Splash)) {
                    next()
                } // else we just waiting for preRollComplete() to unwind and proceed
            }
        })

        AppFeedService.fetchLatest()
    }

    /**
     * super clears the dialog; next() still enforces the minimum splash time counted from
     * onCreate.
     */
    override fun preRollComplete() {
        super.preRollComplete()
        next()
    }

    companion object {
        const val EXTRA_LOCALE_CHANGE = "EXTRA_LOCALE_CHANGE"
        private const val SPLASH_PRE_DELAY: Long = 2000
    }
}
