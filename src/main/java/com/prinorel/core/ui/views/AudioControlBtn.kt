/*
 * Round play/stop button whose background is filled with the PlayerControlsTint colour and whose
 * icon follows the player state passed to update. The icon colour comes from bgTheme, which
 * recomputes the tint's luminance on each access. Dark tints get white icons and light tints get
 * black ones. The Loading state shows a spinner that is created and started once in init.
 */
package com.prinorel.core.ui.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.norlazo.models.ColorsModel
import com.norlazo.utils.AppColorHelper
import com.prinorel.core.R
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.models.view_models.PlayerState.State.*

class AudioControlBtn @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatImageView(context, attrs, defStyleAttr) {

    enum class BgTheme {
        White,
        Black
    }

    private lateinit var loadingDrawable: CircularProgressDrawable

    init {
        val colour = AppColorHelper.getColor(ColorsModel.Type.PlayerControlsTint)
        val bgDrawable = resources.getDrawable(R.drawable.audio_btn_bg) as GradientDrawable
        bgDrawable.setColor(colour)
        background = bgDrawable
        setImageResource(R.drawable.btn_play)
        setPadding(PADDING, PADDING, PADDING, PADDING)

        loadingDrawable = CircularProgressDrawable(context)
        loadingDrawable.setColorSchemeColors(if (bgTheme == BgTheme.Black) Color.WHITE else Color.BLACK)
        loadingDrawable.centerRadius = 20f
        loadingDrawable.strokeWidth = 5f
        loadingDrawable.start()
    }

    // Loading falls into the else branch, which clears the image, and then gets the spinner; any
    // other unlisted state is left with no icon.
    fun update(state: PlayerState.State) {
        when (state) {
            Paused, Idle, Stopped -> {
                setImageResource(if (bgTheme == BgTheme.Black) R.drawable.ic_play_arrow_white else R.drawable.ic_play_arrow_black)
            }
            Playing -> {
                setImageResource(if (bgTheme == BgTheme.Black) R.drawable.ic_stop_white else R.drawable.ic_stop_black)
            }
            else -> setImageResource(0)
        }
        if (state == Loading) {
            setImageDrawable(loadingDrawable)
        }
    }

    // Weighted sum of the channels (0.2126 R, 0.7152 G, 0.0722 B) on a 0-255 scale. Pure red
    // 255,0,0 gives 54.2, which is below 128, so the theme is Black with white icons. Pure green
    // 0,255,0 gives 182.4, so the theme is White with black icons.
    private val bgTheme: BgTheme
        get() {
            val clr = AppColorHelper.getColor(ColorsModel.Type.PlayerControlsTint)

            var result = 0.0

            val red = Color.red(clr)
            val green = Color.green(clr)
            val blue = Color.blue(clr)
            result += red * 0.2126
            result += green * 0.7152
            result += blue * 0.0722
            return if (result < 128) {
                BgTheme.Black
            } else {
                BgTheme.White
            }
        }

    companion object {
        const val PADDING = 4
    }
}
