/*
 * Lets the user add a YouTube video: they enter a URL, tap the field's end icon to fetch the
 * video's details, choose a category and confirm to save it. User actions go to VideoAddViewModel,
 * and three of its results (video lookup, categories, creation) are observed, each with a Boolean
 * progress handler, a success handler and an error handler. Views are wired before the observers
 * in onActivityCreated. A successful save logs a tracking event for the fetched video and pops
 * this screen off the back stack.
 */
package com.fennelin.view.video.add

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.fennelin.R
import com.fennelin.common.base.BaseActivity
import com.fennelin.common.base.BaseFragment
import com.fennelin.common.extensions.gone
import com.fennelin.common.extensions.invisible
import com.fennelin.common.extensions.visible
import com.fennelin.common.helpers.Tracking
import com.fennelin.domain.common.ConflictException
import com.fennelin.domain.entities.Category
import com.fennelin.domain.entities.YoutubeVideo
import kotlinx.android.synthetic.main.fragment_video_add.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class VideoAddFragment : BaseFragment() {

    private val tracking: Tracking by inject()

    private val viewModel: VideoAddViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_add, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as BaseActivity).setActionBarTitle(getString(R.string.video_add_title))
        tracking.trackScreen(requireActivity(), getString(R.string.tracking_screen_video_add))
        setupView()
        setupViewModel()
    }

    private fun setupView() {
        urlTextLayout.setEndIconOnClickListener {
            val url = urlEditText.text.toString()
            // Only an empty field is rejected here; a non-empty but unusable URL still goes to the
            // view model, and its failure surfaces through showGetYoutubeError.
            if (url.isEmpty()) {
                urlTextLayout.error = getString(R.string.video_add_url_invalid)
            } else {
                urlTextLayout.error = null
                viewModel.getYoutubeVideo(url)
            }
        }
        confirmButton.setOnClickListener {
            // Position 0 is the placeholder prompt, and -1 means the categories never loaded, so
            // nothing is saved until the user picks a real category.
            if (categorySpinner.selectedItemPosition <= 0) {
                AlertDialog.Builder(requireContext()).apply {
                    setTitle(R.string.attention)
                    setMessage(R.string.video_add_category)
                    setPositiveButton(R.string.ok) { _, _ -> }
                    show()
                }
            } else {
                // The raw spinner position is passed, prompt included, so with categories [Music,
                // News] the list is [prompt, Music, News] and picking News sends 2.
                viewModel.createVideo(categorySpinner.selectedItemPosition)
            }
        }
    }

    private fun setupViewModel() {
        viewModel.getYoutubeVideoResult.observe(
            this,
            ::showProgress,
            ::loadVideo,
            { showGetYoutubeError() }
        )
        viewModel.getCategoriesResult.observe(
            this,
            ::showLoadingCategories,
            ::loadCategories,
            { showGetCategoriesError() }
        )
        viewModel.createVideoResult.observe(
            this,
            ::showSavingProgress,
            {
                // createVideo is given only the category position, so the title and id for
                // tracking are read back from the lookup's last success value; this assumes a
                // video was fetched before confirming.
                val video = viewModel.getYoutubeVideoResult.success.value!!
                tracking.trackEvent("sign_up", mapOf(
                    "item_id" to video.id,
                    "item_name" to video.title
                ))
                parentFragmentManager.popBackStack()
            },
            ::showCreateVideoError
        )
    }

    /**
     * Starting a lookup hides all video content and the category picker, but ending it hides only
     * the spinner; content comes back through loadVideo, so after a failed lookup it stays hidden.
     */
    private fun showProgress(show: Boolean) {
        if (show) {
            loadingProgress.visible()
            videoImage.gone()
            nameText.gone()
            descriptionText.gone()
            categorySpinner.gone()
            confirmButton.gone()
        } else {
            loadingProgress.gone()
        }
    }

    private fun showGetYoutubeError() {
        AlertDialog.Builder(requireContext()).apply {
            setTitle(R.string.attention)
            setMessage(R.string.video_add_url_not_found)
            setPositiveButton(R.string.ok) { _, _ -> }
            show()
        }
    }

    private fun loadVideo(video: YoutubeVideo) {
        Glide.with(this).load(video.imageUrl).into(videoImage)
        nameText.text = video.title
        descriptionText.text = video.description
        videoImage.visible()
        nameText.visible()
        descriptionText.visible()
        confirmButton.visible()
    }

    private fun showLoadingCategories(show: Boolean) {
        if (show) {
            categoriesProgress.visible()
            // invisible rather than gone keeps the picker's layout space, and confirm is disabled
            // so no choice can be made from a list still loading.
            categorySpinner.invisible()
            confirmButton.isEnabled = false
        } else {
            categoriesProgress.invisible()
            categorySpinner.visible()
            confirmButton.isEnabled = true
        }
    }

    private fun showGetCategoriesError() {
        AlertDialog.Builder(requireContext()).apply {
            setTitle(R.string.attention)
            setMessage(R.string.video_add_categories_error)
            setPositiveButton(R.string.ok) { _, _ -> }
            show()
        }
    }

    private fun loadCategories(categories: List<Category>) {
        val categoriesList = mutableListOf<String>()
        categories.forEach {
            categoriesList.add(it.name)
        }
        // The prompt is inserted at index 0 after the names, which is why the confirm handler
        // treats position 0 as no selection.
        categoriesList.add(0, getString(R.string.video_add_category))
        val spinnerAdapter = ArrayAdapter(
            requireContext(),
            R.layout.fragment_video_add_category_item,
            categoriesList
        ).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        categorySpinner.adapter = spinnerAdapter
        categorySpinner.visible()
    }

    private fun showSavingProgress(show: Boolean) {
        if (show) {
            // The URL field is locked while saving so a new lookup cannot replace the video whose
            // details are read after success.
            urlEditText.isEnabled = false
            savingProgress.visible()
            categorySpinner.gone()
            confirmButton.invisible()
        } else {
            urlEditText.isEnabled = true
            savingProgress.gone()
            categorySpinner.visible()
            confirmButton.visible()
        }
    }

    private fun showCreateVideoError(error: Throwable) {
        AlertDialog.Builder(requireContext()).apply {
            // A ConflictException gets its own message; any other error falls back to the generic
            // save error.
            val message = when (error) {
                is ConflictException -> R.string.video_add_conflict_error
                else -> R.string.video_add_error
            }
            setTitle(R.string.attention)
            setMessage(message)
            setPositiveButton(R.string.ok) { _, _ -> }
            show()
        }
    }
}
