/*
 * Shows a full-screen dialog that asks the user to confirm a like on one video and reports the
 * outcome. newInstance stores the video as a JSON string in the arguments, and onCreate parses it
 * back. Tapping confirm sends the video id to VideoLikeViewModel. The dialog observes that model's
 * loading, success and error states: loading toggles the buttons, an error opens an alert, and a
 * success tracks an event and then notifies the listener and closes after a delay.
 */
package com.fennelin.view.video.like

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.os.Handler
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.fennelin.R
import com.fennelin.common.Constants
import com.fennelin.common.base.BaseDialogFragment
import com.fennelin.common.extensions.gone
import com.fennelin.common.extensions.invisible
import com.fennelin.common.extensions.visible
import com.fennelin.common.helpers.Tracking
import com.fennelin.domain.entities.Video
import kotlin.random.Random
import kotlinx.android.synthetic.main.dialog_fragment_video_like.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class VideoLikeDialogFragment : BaseDialogFragment() {

    /**
     * Set only in onCreate from the arguments, so creating the dialog without newInstance leaves
     * it unset and setupView throws when it reads it.
     */
    private lateinit var video: Video

    /**
     * Optional; when null, a confirmed like only closes the dialog.
     */
    var listener: Listener? = null

    private val tracking by inject<Tracking>()
    private val viewModel by viewModel<VideoLikeViewModel>()

    companion object {
        fun newInstance(video: Video): VideoLikeDialogFragment {
            val dialog = VideoLikeDialogFragment()
            val bundle = Bundle()
            // The video is stored as a Gson JSON string, so the bundle needs only a String and
            // onCreate must parse it with the same type.
            bundle.putString(Constants.EXTRA_VIDEO, Gson().toJson(video))
            dialog.arguments = bundle
            return dialog
        }
    }

    interface Listener {
        fun onConfirm()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is built, for the full-screen theme to
        // apply.
        setStyle(STYLE_NORMAL, R.style.DialogFragmentFullScreenTheme)

        // Read the video from the arguments
        arguments?.let { bundle ->
            video = Gson().fromJson<Video>(bundle.getString(Constants.EXTRA_VIDEO), Video::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Request a non-title window
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Return a view
        return inflater.inflate(R.layout.dialog_fragment_video_like, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Track screen
        tracking.trackScreen(requireActivity(), getString(R.string.tracking_screen_video_like))

        // Setup view
        //-------------------------------------------------------------------------------------

        setupView()
        setupViewModel()
    }

    private fun setupView() {
        // Load data
        loadVideo(video)

        // Button back
        backButton.setOnClickListener {
            dismiss()
        }

        // Button confirm
        confirmButton.setOnClickListener {
            // Each tap starts a new request, but the button is hidden while one is loading.
            viewModel.confirmSubscription(video.id)
        }
    }

    /**
     * On success, onConfirm runs after 1500 or 3000 ms. The dialog then closes with
     * dismissAllowingStateLoss because the delayed callback may run after state has been saved.
     */
    private fun setupViewModel() {
        // Confirm Subscription
        viewModel.confirmLikeResult.observe(this,
            loading = {
                showProgress(it)
            },
            success = {
                // Track event
                val params = mapOf("item_name" to video.title)
                tracking.trackEvent("confirm_like", params)

                // Wait either 1.5 or 3 seconds, chosen at random
                val wait = if (Random.nextBoolean()) { 1500L } else { 3000L }

                // Simulate a wait
                Handler().postDelayed({
                    // Callback
                    listener?.onConfirm()

                    // Close dialog
                    dismissAllowingStateLoss()
                }, wait)
            },
            error = {
                showSubscriptionError()
            }
        )
    }

    /**
     * Glide is bound to this fragment, so the load follows its lifecycle, and the image is cropped
     * to a circle.
     */
    private fun loadVideo(video: Video) {
        Glide.with(this)
            .load(video.imageUrl)
            .circleCrop()
            .into(videoImage)
    }

    private fun showProgress(visible: Boolean) {
        if (visible) {
            loadingProgress.visible()
            backButton.isEnabled = false
            // Invisible rather than gone keeps the button's space, so the layout does not shift
            // under the spinner.
            confirmButton.invisible()
        } else {
            // After a success both buttons stay disabled until the dialog closes; after a failure
            // they work again.
            val confirmed = viewModel.confirmLikeResult.success.value == true
            loadingProgress.gone()
            // confirmed is already true here after a success, because the model sets success
            // before doFinally clears loading.
            backButton.isEnabled = !confirmed
            confirmButton.visible()
            confirmButton.isEnabled = !confirmed
        }
    }

    private fun showSubscriptionError() {
        AlertDialog.Builder(requireContext()).apply {
            setTitle(R.string.attention)
            setMessage(R.string.video_like_error)
            // The OK button only closes the alert, so the dialog stays open and the user can try
            // again.
            setPositiveButton(R.string.ok) { _, _ ->
            }
            show()
        }
    }
}
