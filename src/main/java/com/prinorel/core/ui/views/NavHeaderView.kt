/*
 * Navigation header view that paints the drawer logo background, keeps the logo image in step with
 * the selected station, and may show a locale toggle. Each of the three constructors runs the same
 * sequence: inflate the layout, set the background color from AppColorHelper, subscribe to
 * StationManager station updates that route each Station to setLogo, show the current station's
 * logo at once, then configure the toggle. setLogo and configLocaleToggle both look up child views
 * by id, so they depend on the inflate call having run first.
 */
package com.prinorel.core.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup
import com.norlazo.models.ColorsModel
import com.norlazo.models.Station
import com.norlazo.utils.AppColorHelper
import com.prinorel.core.R
import com.prinorel.core.services.LocaleService
import com.prinorel.core.services.StationManager
import com.prinorel.core.utils.bindImagePicasso
import io.reactivex.observers.DisposableObserver

/**
 * Navigation drawer header. Displays the current station's logo on the nav drawer logo
 * background color set in ColorsModel, and optionally a locale toggle.
 */
class NavHeaderView : ConstraintLayout {
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.view_nav_header, this)
        setBackgroundColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerLogoBackground))
        // Each station emitted here replaces the logo; errors are only printed and onComplete does
        // nothing, so the last logo shown stays in place.
        StationManager.observerState(object : DisposableObserver<Station>() {
            override fun onNext(update: Station) {
                setLogo(update)
            }
            override fun onError(e: Throwable) {
                e.printStackTrace()
            }
            override fun onComplete() {}
        })
        // Shows StationManager.currentStation right away instead of waiting for the next emitted
        // update.
        setLogo(StationManager.currentStation)
        configLocaleToggle()
    }

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        View.inflate(context, R.layout.view_nav_header, this)
        setBackgroundColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerLogoBackground))
        StationManager.observerState(object : DisposableObserver<Station>() {
            override fun onNext(update: Station) {
                setLogo(update)
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
            }

            override fun onComplete() {}
        })
        setLogo(StationManager.currentStation);
        configLocaleToggle()
    }

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_nav_header, this)
        setBackgroundColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerLogoBackground))
        StationManager.observerState(object : DisposableObserver<Station>() {
            override fun onNext(update: Station) {
                setLogo(update)
            }
            override fun onError(e: Throwable) {
                e.printStackTrace()
            }
            override fun onComplete() {}
        })
        setLogo(StationManager.currentStation)
        configLocaleToggle()
    }

    /**
     * Two-language toggle, shown only when enabled in resources. Position 1 is selected when the
     * current locale is "es", otherwise position 0. Changing position switches the locale.
     */
    private fun configLocaleToggle() {
        // When the lang_toggle_vis flag is false, the toggle is left as the layout defines it and
        // no listener is attached.
        if (!resources.getBoolean(R.bool.lang_toggle_vis)) return
        findViewById<SegmentedButtonGroup>(R.id.locale_tgl_btn).visibility = View.VISIBLE
        // Example: a locale value of "es" selects position 1; any other value selects position 0.
        findViewById<SegmentedButtonGroup>(R.id.locale_tgl_btn).setPosition(if (LocaleService.getValue() == "es") 1 else 0, false)
        findViewById<SegmentedButtonGroup>(R.id.locale_tgl_btn).setOnPositionChangedListener(object : SegmentedButtonGroup.OnPositionChangedListener {
            override fun onPositionChanged(position: Int) {
                // The new position is not passed on: any position change calls switchLocale with
                // only the context.
                LocaleService.switchLocale(context)
            }
        })
    }

    /**
     * Called from the constructors and on every station emitted by the StationManager
     * subscription.
     */
    internal fun setLogo(station: Station) {
        val logoURLStr = station.stationLogoImageURL
        // The default drawable logo serves as placeholder and error image, and is shown for a null
        // or blank logo URL.
        bindImagePicasso(context, logoURLStr, findViewById(R.id.app_logo_imv), R.drawable.logo)
    }
}
