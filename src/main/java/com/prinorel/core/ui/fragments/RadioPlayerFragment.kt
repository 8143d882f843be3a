/*
 * Shows the live radio player screen: it tints the track text and volume buttons from the app
 * color scheme, ties a seek bar to the music stream volume, and keeps the play button, track info
 * and station artwork current. Player state and recent songs come from fragment-scoped view models
 * observed with the view lifecycle. Station changes arrive through an RxJava observer registered
 * with StationManager and kept in the inherited disposables. The current station is also drawn
 * once, directly after that registration. The play button acts on the last stored player state, so
 * a tap before the first state emission does nothing.
 */
package com.prinorel.core.ui.fragments

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.norlazo.models.ColorsModel
import com.norlazo.models.Station
import com.norlazo.utils.AppColorHelper
import com.prinorel.core.R
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.models.view_models.PlayerStateViewModel
import com.prinorel.core.models.view_models.RecentSong
import com.prinorel.core.models.view_models.RecentSongsViewModel
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.ui.views.AudioControlBtn
import com.prinorel.core.utils.PlayerAction
import com.prinorel.core.utils.PreRollHelper
import com.prinorel.core.utils.bindImagePicasso
import com.prinorel.core.utils.fireRadioAction
import com.prinorel.core.utils.isPodCastPlaying
import com.prinorel.core.utils.isRadioPlaying
import com.squareup.picasso.Picasso
import io.reactivex.observers.DisposableObserver
import timber.log.Timber

class RadioPlayerFragment : BaseMenuFragment() {

    private var audioManager: AudioManager? = null
    /**
     * Last state delivered by PlayerStateViewModel; it stays null until the first emission, and
     * the click handler ignores taps while it is null.
     */
    private var currentPlayerState: PlayerState? = null

    companion object {
        fun newInstance(): RadioPlayerFragment {
            return RadioPlayerFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_radio_player,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Player
        requireView().findViewById<TextView>(R.id.track_title_tv)
            .setTextColor(
                AppColorHelper.getColor(
                    ColorsModel.Type.PlayerTitle
                )
            )

        requireView().findViewById<TextView>(R.id.track_artist_tv)
            .setTextColor(
                AppColorHelper.getColor(
                    ColorsModel.Type.PlayerSubTitle
                )
            )

        requireView().findViewById<ImageView>(R.id.vol_down_btn)
            .setColorFilter(AppColorHelper.getColor(
                ColorsModel.Type.PlayerControlsTint),
                android.graphics.PorterDuff.Mode.SRC_ATOP
            )


        requireView().findViewById<ImageView>(R.id.vol_up_btn)
            .setColorFilter(
                AppColorHelper.getColor(
                    ColorsModel.Type.PlayerControlsTint),
                android.graphics.PorterDuff.Mode.SRC_ATOP
            )

        // Fetched here so the seek bar's range and starting position can be read from the music
        // stream.
        audioManager = activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        audioManager?.run {
            // Max and progress are set before the change listener is attached, so this initial
            // progress does not trigger a setStreamVolume call.
            requireView().findViewById<SeekBar>(R.id.skbVolume).max = getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            requireView().findViewById<SeekBar>(R.id.skbVolume).progress = getStreamVolume(AudioManager.STREAM_MUSIC)
        }

        requireView().findViewById<SeekBar>(R.id.skbVolume).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Every progress change sets STREAM_MUSIC to the bar value and shows the system volume
            // UI; fromUser is not checked, so changes made in code also change the volume.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                audioManager?.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    progress,
                    AudioManager.FLAG_SHOW_UI
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // ViewModelProvider(this) scopes the view model to this fragment rather than to its view.
        val playerStateViewModel = ViewModelProvider(this).get(
            PlayerStateViewModel::class.java
        )
        playerStateViewModel.state.observe(viewLifecycleOwner, object :
            Observer<PlayerState> {

            // While a podcast is playing, the button is shown as Stopped whatever the reported
            // state is, so the button reflects radio playback only.
            override fun onChanged(state: PlayerState) {
                currentPlayerState = state
                Timber.d("PlayerState: ${state.state}")
                var btnState = state.state
                if (isPodCastPlaying(state))
                    btnState = PlayerState.State.Stopped

                requireView().findViewById<AudioControlBtn>(R.id.playing_state_btn)
                    .update(btnState)
            }
        })

        val songsViewModel = ViewModelProvider(this).get(RecentSongsViewModel::class.java)
        songsViewModel.recentSongs.observe(viewLifecycleOwner, object :
            Observer<List<RecentSong>> {

            // Only the first song in the list is shown as the current track; an empty or null list
            // leaves the previous title, artist and cover in place.
            override fun onChanged(songList: List<RecentSong>?) {
                Timber.d("Songs: ${songList?.size}")
                songList?.run {
                    if (isNotEmpty()) {
                        val recentSong = this[0]
                        updateTrackInfo(recentSong)
                    }
                }
            }
        })

        // Each emitted station rebinds the logo, falling back to R.drawable.logo, and the
        // background, and sets the activity title when the host is a MainActivity; errors are only
        // logged.
        val stateObserver = object : DisposableObserver<Station>(){
            override fun onError(e: Throwable) {
                Timber.e(e)
            }

            override fun onComplete() {}

            override fun onNext(station: Station) {
                context?.run {
                    bindImagePicasso(this, station.stationLogoImageURL,
                        requireView().findViewById<ImageView>(R.id.station_logo_imv),
                        R.drawable.logo
                    )

                    bindImagePicasso(
                        this, station.backgroundImageURL,
                        requireView().findViewById<ImageView>(R.id.player_bg_imv)
                    )
                }

                val act = (context as? MainActivity)
                act?.title = station.stationName
            }
        }
        StationManager.observerState(stateObserver)
        // Added to the inherited disposables so this subscription is disposed together with the
        // fragment's other subscriptions.
        disposables.add(stateObserver)


        // Repeats the onNext binding for the station that is current when the view is created.
        context?.run {
            bindImagePicasso(this, StationManager.currentStation.stationLogoImageURL,
                requireView().findViewById<ImageView>(R.id.station_logo_imv),
                R.drawable.logo
            )

            bindImagePicasso(
                this, StationManager.currentStation.backgroundImageURL,
                requireView().findViewById<ImageView>(R.id.player_bg_imv)
            )
        }

        val act = (context as? MainActivity)
        act?.title = StationManager.currentStation.stationName


        requireView().findViewById<AudioControlBtn>(R.id.playing_state_btn).setOnClickListener(object :
            View.OnClickListener {

            // If the host MainActivity's attemptPreRoll returns true for the PlayBtn trigger, the
            // tap ends there; otherwise it toggles the radio, firing Stop when the radio is
            // playing and Play when it is not.
            override fun onClick(v: View?) {
                currentPlayerState?.run {
                    val mainAct = this@RadioPlayerFragment.activity as MainActivity?
                    mainAct?.run {
                        if(mainAct.attemptPreRoll(PreRollHelper.PreRollTrigger.PlayBtn))
                            // Because run is inline, this return leaves onClick itself, so
                            // fireRadioAction is skipped.
                            return
                    }
                    fireRadioAction(
                        if(isRadioPlaying(this))
                            PlayerAction.Stop
                        else
                            PlayerAction.Play
                   )
                }
            }
        })
    }

    /**
     * Sets the title and artist, then loads the cover with Picasso, using the station's default
     * thumbnail as both placeholder and error image; a null thumbnail shows that default directly.
     */
    private fun updateTrackInfo(recentSong: RecentSong?) {
        recentSong?.run {
            requireView().findViewById<TextView>(R.id.track_title_tv).text = title
            requireView().findViewById<TextView>(R.id.track_artist_tv).text = artist

            if (thumbnail != null) {
                Picasso.with(activity)
                    .load(thumbnail)
                    .fit()
                    .placeholder(StationManager.currentStationDefaultThumbnailRes)
                    .error(StationManager.currentStationDefaultThumbnailRes)
                    .into(requireView().findViewById<ImageView>(R.id.track_cover_imv))
            } else
                requireView().findViewById<ImageView>(R.id.track_cover_imv)
                    .setImageResource(StationManager.currentStationDefaultThumbnailRes)
        }
    }
}
