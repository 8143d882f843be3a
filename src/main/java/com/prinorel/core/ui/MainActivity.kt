/*
 * Runs the main screen: onCreate sets the toolbar as action bar, builds navigation through
 * NavDrawerConfig, then either yields to a pre-roll video or, when play_on_launch is set, starts
 * radio playback. The options menu offers a cast button when casting is available, and a toggle to
 * whichever of English or Spanish is not current. Pause and resume reach ChromeCastPlayerService
 * through the lifecycle observer that BaseActivity registers, and destruction fires a Stop action.
 */
package com.prinorel.core.ui

import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.R
import com.prinorel.core.services.ChromeCastPlayerService
import com.prinorel.core.services.LocaleService
import com.prinorel.core.utils.PlayerAction
import com.prinorel.core.utils.PreRollHelper
import com.prinorel.core.utils.fireContentAgnosticAction
import com.prinorel.core.utils.fireRadioAction

class MainActivity : BaseActivity() {

    /**
     * Assigned in onCreate; null until then.
     */
    var navigationConfig: NavDrawerConfig? = null
    var ignoreStopOnDestroy = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        //Build navigation drawer
        findViewById<Toolbar>(R.id.toolbar).let {
            setSupportActionBar(it)
        }
        // build() runs inside apply, so the navigation is set up before the toolbar menu and the
        // pre-roll check below.
        navigationConfig = NavDrawerConfig(
            this,
            findViewById<BottomNavigationView>(R.id.btmNavBar),
            resources.getBoolean(R.bool.config_bottom_nav)
        ).apply {
            build()
        }

        findViewById<Toolbar?>(R.id.toolbar)?.inflateMenu(R.menu.main_menu)

        // A pre-roll on the Main trigger starts playback itself once it completes.
        if (!attemptPreRoll(PreRollHelper.PreRollTrigger.Main) && resources.getBoolean(R.bool.play_on_launch)) {
            fireRadioAction(PlayerAction.Play)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        // The menu always holds the language switches; the cast button is only kept when the app
        // model enables casting and the service reports support.
        menuInflater.inflate(R.menu.main_menu, menu)
        if (AppModelHelper.hasChromeCast() && ChromeCastPlayerService.isSupported()) {
            CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item)
        } else {
            menu.removeItem(R.id.media_route_menu_item)
        }
        // Always true so the menu is shown, even when none of its items is visible.
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Example: when LocaleService returns "es", only the English switch is shown; any other
        // value shows the Spanish one. Click listeners go on both items' action views on each
        // prepare, replacing the earlier ones.
        if (resources.getBoolean(R.bool.lang_toggle_vis)) {
            //Add locale change selector
            when (LocaleService.getValue()) {
                "es" -> menu?.findItem(R.id.locale_switch_en)?.isVisible = true
                else -> menu?.findItem(R.id.locale_switch_es)?.isVisible = true
            }

            //Assign listeners for toggle buttons
            menu?.findItem(R.id.locale_switch_en)?.apply {
                actionView.findViewById<AppCompatImageView>(R.id.action_btn_en).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        LocaleService.changeLocale(this@MainActivity, "en")
                    }
                })
            }

            menu?.findItem(R.id.locale_switch_es)?.apply {
                actionView.findViewById<AppCompatImageView>(R.id.action_btn_es).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        LocaleService.changeLocale(this@MainActivity, "es")
                    }
                })
            }
        }

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * super runs before the cast service is notified; onActivityResumed below keeps the same
     * order.
     */
    override fun onActivityPaused() {
        super.onActivityPaused()
        ChromeCastPlayerService.onActivityPaused()
    }

    override fun onActivityResumed() {
        super.onActivityResumed()
        ChromeCastPlayerService.onActivityResumed()
    }

    override fun onActivityDestroyed() {
        super.onActivityDestroyed()
        // The disposables were already disposed by super; while ignoreStopOnDestroy stays false,
        // its default, a Stop action tagged "MainActivity" goes out.
        if (!ignoreStopOnDestroy) {
            val act = PlayerAction.Stop
            act.tag = "MainActivity"
            fireContentAgnosticAction(act)
        }
    }

    /**
     * super dismisses the dialog and notifies PreRollHelper first; Play then fires without
     * checking play_on_launch, unlike the path in onCreate.
     */
    override fun preRollComplete() {
        super.preRollComplete()
        fireRadioAction(PlayerAction.Play)
    }
}
