/*
 * A fragment screen that lets a user hear a sample shout-out, record their own voice into one
 * fixed m4a file, play it back and upload it. onCreate works out the file path and loads the
 * shout-out menu model, and onViewCreated wires the four buttons to the actions below. Recording
 * is a toggle kept in audioFile and audioRecorder: a null audioFile means "start", and anything
 * else means "stop". Uploading may first ask for a name in a bottom sheet, then hands the result
 * back to the UI thread. While the screen is shown, any other playback is paused, and it is
 * resumed when the screen leaves.
 */
package com.prinorel.core.ui.fragments

import android.Manifest
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.media.MediaRecorder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast


import com.github.piasy.rxandroidaudio.AudioRecorder
import com.github.piasy.rxandroidaudio.PlayConfig
import com.github.piasy.rxandroidaudio.RxAudioPlayer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.norlazo.models.menuItems.PageType
import com.norlazo.models.menuItems.ShoutOutMenuItemModel
import com.norlazo.utils.AppColorHelper
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.R
import com.prinorel.core.network.requests.RequestCallback
import com.prinorel.core.network.requests.UploadShoutOutRequest
import com.prinorel.core.services.StationManager
import com.prinorel.core.utils.FileUtils
import com.prinorel.core.utils.PlayerAction
import com.prinorel.core.utils.arePermissionsGranted
import com.prinorel.core.utils.fireContentAgnosticAction
import com.prinorel.core.utils.isAnythingPlaying
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.fragment_shoutout.*
import kotlinx.android.synthetic.main.shoutout_name_btm_sheet.view.*

import timber.log.Timber

class ShoutOutFragment : BaseMenuFragment() {

    private var rxAudioPlayer: RxAudioPlayer? = null
    private var audioRecorder: AudioRecorder? = null
    private lateinit var shoutOutFilePath: String
    private var audioFile: File? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Set by onFragmentResumed only when it paused something, so onFragmentPaused resumes only
     * what this screen paused; it is cleared after resuming.
     */
    private var wasSomethingPlaying = false

    private var shoutOutMenuItemModel : ShoutOutMenuItemModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        shoutOutFilePath = "${FileUtils.getExternalFolderForStorage()?.path}${File.separator}$SHOUT_OUT_FILENAME"

        // A recording left from an earlier session is reused, so playback and upload work at once,
        // and the next record tap goes to the stop-or-restart branch.
        if (File(shoutOutFilePath).exists()) {
            audioFile = File(shoutOutFilePath)
        }

        lifecycle.addObserver(this)

        // The lookup must return a ShoutOutMenuItemModel, because `as` to a non-null type throws
        // on null or on any other type.
        shoutOutMenuItemModel = AppModelHelper.getMenuItemModelByType(StationManager.currentStation.stationInd, PageType.SHOUTOUT) as ShoutOutMenuItemModel

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_shoutout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rxAudioPlayer = RxAudioPlayer.getInstance()

        // The header image is only loaded when a URL is set, and the bundled header drawable is
        // shown while loading and on failure.
        shoutOutMenuItemModel?.moreInfo?.imageURL?.let{
            Picasso.with(context).load(it)
                .placeholder(R.drawable.shoutout_header)
                .error(R.drawable.shoutout_header)
                .into(shoutout_header_imv)
        }

        shoutout_header_imv.setBackgroundColor(AppColorHelper.getPrimaryColor())
        
        listen_to_sample_btn.setOnClickListener {
            listenToSample()
        }

        record_btn.setOnClickListener {
            recordShoutOut()
        }

        playback_btn.setOnClickListener {
            playbackShoutout()
        }

        send_in_btn.setOnClickListener {
            uploadShoutout()
        }

    }

    override fun onFragmentResumed() {
        super.onFragmentResumed()
        // Checked on every resume, so whatever is playing when the user arrives is paused for the
        // sample and the recording.
        wasSomethingPlaying = isAnythingPlaying()
        if (wasSomethingPlaying) {
            fireContentAgnosticAction(PlayerAction.Pause.apply{ tag= "ShoutOutFragment"})
        }
    }

    override fun onFragmentPaused() {
        super.onFragmentPaused()

        if (wasSomethingPlaying) {
            fireContentAgnosticAction(PlayerAction.Resume.apply{ tag= "ShoutOutFragment"})
            wasSomethingPlaying = false
        }
    }


    override fun onFragmentDestroyed() {
        super.onFragmentDestroyed()
        // A recording still running when the screen goes is stopped, which frees the microphone.
        audioRecorder?.stopRecord()
    }

    private fun listenToSample() {

        // A tap while the sample is playing stops it and disables the button, and the return keeps
        // a new playback from starting.
        if (null != rxAudioPlayer && null != rxAudioPlayer!!.mediaPlayer && rxAudioPlayer!!.mediaPlayer.isPlaying) {
            rxAudioPlayer!!.mediaPlayer.stop()

            listen_to_sample_btn.isEnabled = false
            return
        }

        // The player works on the io scheduler and the observer runs on the main thread. The
        // subscription is kept in disposables, and the button stays enabled only while the sample
        // is playing.
        disposables.add(rxAudioPlayer
            ?.play(PlayConfig.url(shoutOutMenuItemModel?.moreInfo?.shoutOutAudioURL)
                .looping(false)
                .build())
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeWith(object : DisposableObserver<Boolean>() {
                override fun onNext(aBoolean: Boolean) {
                    listen_to_sample_btn.isEnabled = true
                }

                override fun onError(e: Throwable) {
                    listen_to_sample_btn.isEnabled = false
                }

                override fun onComplete() {
                    listen_to_sample_btn.isEnabled = false
                }
            })!!)

    }


    private fun recordShoutOut() {

        if (!checkIfRecordPermissionGranted()) {
            Timber.v("recordShoutOut, !checkIfRecordPermissionGranted")
            return
        }

        Timber.v("recordShoutOut, checkIfRecordPermissionGranted, null == audioFile ?? ${null == audioFile}")


        // No file means nothing has been recorded yet, so a new recording starts. If preparing
        // fails, audioFile is reset so the next tap tries again.
        if (null == audioFile) {
            audioFile = File(shoutOutFilePath)
            audioRecorder = AudioRecorder.getInstance()
            if (audioRecorder?.prepareRecord(
                    MediaRecorder.AudioSource.MIC,
                    MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.AudioEncoder.AAC, audioFile) == false) {
                Toast.makeText(context, "Recording error", Toast.LENGTH_SHORT).show()
                audioFile = null
                return
            }

            // The button label changes to the stop text, so the same button ends the recording on
            // the next tap.
            audioRecorder?.startRecord()
            record_btn.setText(R.string.Stop_Recording)
            record_btn.isEnabled = true
        }
        else {

            // This reduces to "a recorder exists and its progress is not 0". For example, after a
            // restart with an old file on disk, audioRecorder is null, so the else branch runs.
            if (audioRecorder != null && (audioRecorder == null || audioRecorder!!.progress() != 0)) {
                val lengthOfAudio = audioRecorder?.stopRecord()
                Timber.v("recordShoutOut, audioRecorder.stopRecord, lengthOfAudio: $lengthOfAudio")
                record_btn.setText(R.string.Record_Your_Voice)

                // The record button is disabled once a recording has been stopped.
                record_btn.isEnabled = false
            }
            else {
                // Clearing audioFile and calling again re-enters the start branch, which records
                // over the same path.
                audioFile = null
                recordShoutOut()
            }
        }

    }


    /**
     * Plays the recorded file, not the sample. The button stays enabled while it plays and is
     * disabled on completion or error.
     */
    fun playbackShoutout() {
        if (null == audioFile) {
            Timber.e("playbackShoutout failed, null == audioFile")
            return
        }

        disposables.add(rxAudioPlayer
            ?.play(PlayConfig.file(audioFile)
                .looping(false)
                .build())
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeWith(object : DisposableObserver<Boolean>() {
                override fun onNext(aBoolean: Boolean) {
                    playback_btn.isEnabled = true
                }

                override fun onError(e: Throwable) {
                    Toast.makeText(context, "playbackShoutout, onError", Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                    playback_btn.isEnabled = false
                }

                override fun onComplete() {
                    playback_btn.isEnabled = false
                }
            })!!)

    }


    private fun uploadShoutout() {
        if (null == audioFile) {
            Toast.makeText(context, "No shout out found to send in.", Toast.LENGTH_SHORT).show()
            return
        }

        // `!= false` counts a missing model, missing info or null flag as true, so a name is asked
        // for unless the flag is explicitly false.
        if (shoutOutMenuItemModel?.moreInfo?.requestUserName != false) {
            if (null == bottomSheetDialog) {
                // The sheet is built once and reused on later taps, and its button passes whatever
                // was typed, even empty text, to upload. `context!!` throws if the fragment is not
                // attached.
                bottomSheetDialog = BottomSheetDialog(context!!).apply {
                    val sheetView = layoutInflater.inflate(R.layout.shoutout_name_btm_sheet, null)
                    val nameEdt = sheetView.shoutout_name_edt
                    sheetView.shoutout_name_btn.setOnClickListener {
                        upload(nameEdt.text.toString())
                    }

                    setContentView(sheetView)
                }
            }

            bottomSheetDialog?.show() // Show the bottom sheet dialog...
        } else {
            upload()
        }
    }

    /**
     * name stays null when the model does not ask for one. Any shown bottom sheet is dismissed
     * first.
     */
    private fun upload(name: String? = null) {
        bottomSheetDialog?.dismiss()

        uploading_overlay.visibility = RelativeLayout.VISIBLE // Show User we are Doing an Upload
        send_in_btn.isEnabled = true
        shoutOutMenuItemModel?.moreInfo?.uploadURL?.let {
            UploadShoutOutRequest(it, name, audioFile!!)
                .addCallback(object: RequestCallback<Boolean>{
                    // view?.post moves the result onto the view's UI thread. If the view is
                    // already gone, view is null and uploadComplete is not called.
                    override fun onSuccess(result: Boolean) { view?.post { uploadComplete(result) } }
                    override fun onError(e: Exception) {
                        Timber.e(e)
                         view?.post { uploadComplete(false) }
                    }
                })
                .execute()
        } ?: run {
            // With no upload URL, the only effect here is this log line.
            Timber.e("shoutOutMenuItemModel?.moreInfo?.uploadURL EMPTY")
        }
    }

    /**
     * Hides the upload overlay and shows a thanks or an error toast, depending on the result from
     * the request callback.
     */
    private fun uploadComplete(success: Boolean) {
        uploading_overlay.visibility = RelativeLayout.GONE
        send_in_btn.isEnabled = false

        if (success) {
            Toast.makeText(context, getString(R.string.thanks_for_sharing, getString(R.string.app_name)), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, R.string.shout_out_upload_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns true only when both permissions are already granted. Otherwise it asks for both
     * under RECORD_VOICE and returns false, and onRequestPermissionsResult then retries recording.
     * If there is no activity, it returns false without asking.
     */
    private fun checkIfRecordPermissionGranted(): Boolean {
        activity?.let { activity ->

            val permissions = listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val areNeededPermissionsGranted = arePermissionsGranted(activity, permissions)

            if (areNeededPermissionsGranted) {
                return true
            }

            requestPermissions(permissions.toTypedArray(), RECORD_VOICE)
        }

        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == RECORD_VOICE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() && grantResults[0] == PERMISSION_GRANTED && grantResults[1] == PERMISSION_GRANTED) {
                recordShoutOut()
            } else {
                Toast.makeText(activity, "You need to allow permissions to record your voice.", Toast.LENGTH_SHORT).show()
                return
            }

        }
    }

    companion object {
        /**
         * The one file name under the external storage folder. Every new recording goes over the
         * same file.
         */
        val SHOUT_OUT_FILENAME = "shout-out.m4a"

        /**
         * Request code that ties the permission request in checkIfRecordPermissionGranted to its
         * handling in onRequestPermissionsResult.
         */
        val RECORD_VOICE = 100

        fun newInstance(): ShoutOutFragment {
            return ShoutOutFragment()
        }
    }
}
