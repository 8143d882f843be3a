/*
 * Shows one podcast's title, description and thumbnail, and turns taps on its buttons and drags on
 * its seek bar into player actions. Play state comes from PlayerStateViewModel and sets the
 * play/pause icon. Progress arrives as UpdateEvent over EventBus, only while registered between
 * onFragmentResumed and onFragmentPaused. The podcast from the arguments is bound once the view
 * exists, and a host can rebind another one through bindPodcast. Closing fires Stop, then asks the
 * listener to remove the fragment.
 */
package com.prinorel.core.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.prinorel.core.R
import com.prinorel.core.models.other.UpdateEvent
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.models.view_models.PlayerStateViewModel
import com.prinorel.core.models.view_models.Podcast
import com.prinorel.core.utils.PlayerAction
import com.prinorel.core.utils.fireContentAgnosticAction
import com.prinorel.core.utils.firePodProgressToggleAction
import com.prinorel.core.utils.fireSeekToAction
import com.prinorel.core.utils.isPodCastPlaying
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.fragment_podcast_mini_player.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PodcastMiniPlayerFragment : BaseFragment()
{
    /**
     * Read from the arguments written by newInstance; if it is null, nothing is bound when the
     * view is created.
     */
    private var podcast: Podcast? = null
    /**
     * Stays null until the LiveData delivers a state, and until then the play button does nothing.
     */
    private var currentPlayerState: PlayerState? = null
    /**
     * Not kept in the arguments, so a fragment restored by the system has no listener until the
     * host assigns it again.
     */
    var listener: PodcastMiniPlayerListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        podcast = arguments?.getParcelable(ARGS_PODCAST)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_podcast_mini_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val model = ViewModelProvider(this).get(PlayerStateViewModel::class.java)
        model.state.observe(viewLifecycleOwner, Observer<PlayerState> {
            currentPlayerState = it
            requireView().play_state_btn.setImageResource(
                if(isPodCastPlaying(it))R.drawable.ic_pause_black
                else R.drawable.ic_play_arrow_black
            )

            //Updating the state of the scrubber
            if(isPodCastPlaying(it))
            {
                // Only reached while playing, so the toggle is always sent with true here.
                firePodProgressToggleAction(isPodCastPlaying(it))
            }
        })

        requireView().play_state_btn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Picks Pause when playing and Resume otherwise, tagging the action with this
                // class's simple name.
                currentPlayerState?.let{
                    fireContentAgnosticAction(
                        if(isPodCastPlaying(it)) PlayerAction.Pause.also { action -> action.tag = PodcastMiniPlayerFragment::class.java.simpleName }
                        else PlayerAction.Resume.also { action -> action.tag = PodcastMiniPlayerFragment::class.java.simpleName }
                    )
                }
            }
        })

        requireView().close_btn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Stop is fired before the listener call, so playback is stopped even when no
                // listener is set.
                fireContentAgnosticAction(
                    PlayerAction.Stop.also { action -> action.tag = PodcastMiniPlayerFragment::class.java.simpleName }
                )
                listener?.hideMiniPlayer()
            }
        })

        requireView().track_prg_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Setting progress from onProgressUpdateEvent also calls this with fromUser false,
                // so only user drags send a seek and updates do not echo back as seeks.
                if(fromUser)
                {
                    fireSeekToAction(progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        podcast?.let { bindPodcast(it) }
    }

    override fun onFragmentResumed() {
        super.onFragmentResumed()
        // The check keeps a second resume from registering the same subscriber twice.
        if(!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this)
        }
    }

    override fun onFragmentPaused() {
        super.onFragmentPaused()
        if(EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Needs a created view because requireView throws otherwise. It clears the progress bar and
     * the time text until the next UpdateEvent.
     */
    fun bindPodcast(podcast: Podcast){
        with(requireView()) {
            title_tv.text = podcast.title
            desc_tv.text = podcast.desc
            // Without a thumbnail URL the default image is set directly. A failed load shows the
            // same image.
            podcast.thumbnailUrl?.let {
                Picasso.with(this@PodcastMiniPlayerFragment.context).load(it).fit()
                    .placeholder(R.drawable.ic_podcast_thumb)
                    .error(R.drawable.ic_podcast_thumb).into(thumbnail_imv)
            } ?: thumbnail_imv.setImageResource(R.drawable.ic_podcast_thumb)
            track_prg_bar?.progress = 0
            progress_tv.text = ""
        }
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread, so the view is changed from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onProgressUpdateEvent(progressUpdate: UpdateEvent)
    {
        // Positions are Long values cut to Int for the SeekBar; max is set before progress, so the
        // old max does not clamp the new position.
        requireView().track_prg_bar?.max = progressUpdate.totalDuration.toInt()
        requireView().track_prg_bar?.progress = progressUpdate.currentPos.toInt()
        requireView().progress_tv.text = progressUpdate.timeDisplay
    }

    companion object
    {
        private const val ARGS_PODCAST  = "ARGS_PODCAST"
        // The Podcast goes into the arguments as a Parcelable, so it is kept when the fragment is
        // recreated.
        fun newInstance(podcast: Podcast) =
            PodcastMiniPlayerFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARGS_PODCAST, podcast)
                }
            }
    }

    /**
     * Implemented by the host, which removes this fragment and clears its reference when close is
     * pressed.
     */
    interface PodcastMiniPlayerListener
    {
        fun hideMiniPlayer()
    }
}
