/*
 * Lets the user change a video's title and category and save the result through
 * VideoEditViewModel. The video arrives as JSON in the fragment arguments and is decoded in
 * onCreate. Once the activity exists, the fragment binds the views, attaches observers to both
 * view-model results and then requests the categories. The categories fill a spinner whose first
 * entry is a prompt, so spinner positions run one ahead of list indices. On confirm, the input is
 * checked, the edited video is sent for update, and success pops the back stack.
 */
package com.fennelin.view.video.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import androidx.appcompat.app.AlertDialog

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.fennelin.R
import com.fennelin.common.Constants
import com.fennelin.common.base.BaseActivity
import com.fennelin.common.base.BaseFragment
import com.fennelin.common.extensions.gone
import com.fennelin.common.extensions.invisible
import com.fennelin.common.extensions.visible
import com.fennelin.common.helpers.Tracking
import com.fennelin.domain.entities.Category
import com.fennelin.domain.entities.Video

import kotlinx.android.synthetic.main.fragment_video_edit.*

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class VideoEditFragment : BaseFragment() {

    /**
     * Assigned only in onCreate from the arguments, so the fragment must be built with newInstance
     * before setupView reads it.
     */
    private lateinit var video: Video

    private val viewModel: VideoEditViewModel by viewModel()
    private val tracking: Tracking by inject()

    companion object {
        fun newInstance(video: Video): VideoEditFragment {
            val args = Bundle()
            val fragment = VideoEditFragment()
            // The whole Video is serialised to a string so that it can travel as a Bundle argument
            // and survive fragment recreation.
            val videoString = Gson().toJson(video)

            args.putString(Constants.EXTRA_VIDEO, videoString)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let { args ->
            val videoString = args.getString(Constants.EXTRA_VIDEO)
            // Gson builds a new Video here, so the edits made in saveVideo change this copy and
            // not the caller's object.
            video = Gson().fromJson<Video>(videoString, Video::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video_edit, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.let { activity ->
            (activity as BaseActivity).setActionBarTitle(getString(R.string.video_edit_title))
        }

        tracking.trackScreen(requireActivity(), getString(R.string.tracking_screen_video_edit))

        setupView()
        setupViewModel()

        // The observers are attached in setupViewModel before this request is made.
        viewModel.getCategories()
    }

    private fun setupView() {
        loadVideo(video)

        confirmButton.setOnClickListener { saveVideo() }
    }

    private fun setupViewModel() {
        viewModel.getCategoriesResult.observe(
            this,
            loading = { visible -> showLoadingCategories(visible) },
            success = { result -> loadCategories(result) },
            error = { showGetCategoriesError() }
        )

        viewModel.updateVideoResult.observe(
            this,
            loading = { visible -> showSavingProgress(visible) },
            success = { parentFragmentManager.popBackStack() },
            error = { showSaveVideoError() }
        )
    }

    private fun loadVideo(video: Video) {
        Glide.with(this).load(video.imageUrl).into(videoImage)

        nameText.text = video.title

        videoImage.visible()
        confirmButton.visible()
    }

    /**
     * Confirm is disabled while categories load, so a save can't start before the spinner has real
     * entries.
     */
    private fun showLoadingCategories(visible: Boolean) {
        if (visible) {
            categoriesProgress.visible()
            categorySpinner.invisible()
            confirmButton.isEnabled = false
        } else {
            categoriesProgress.invisible()
            categorySpinner.visible()
            confirmButton.isEnabled = true
        }
    }

    private fun showGetCategoriesError() {
        val builder = AlertDialog.Builder(requireContext()).apply {
            setTitle(R.string.attention)
            setMessage(R.string.video_add_categories_error)
            setPositiveButton(R.string.ok) { _, _ -> }
        }

        builder.show()
    }

    private fun loadCategories(categories: List<Category>) {
        val categoriesStringList = mutableListOf<String>()

        categories.forEach { category ->
            categoriesStringList.add(category.name)
        }

        // The prompt goes in front after the names are collected, so spinner position p maps to
        // categories[p - 1].
        categoriesStringList.add(0, getString(R.string.video_add_category))

        val categoriesAdapter = ArrayAdapter(requireContext(), R.layout.fragment_video_add_category_item, categoriesStringList)
        categoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        categorySpinner.adapter = categoriesAdapter
        categorySpinner.visible()

        // If the video's category is absent, indexOfFirst gives -1 and the selection becomes 0,
        // the prompt. If the category is found at index 2, the selection becomes 3.
        val actualCategoryIndex = categories.indexOfFirst { it.categoryId == video.category.categoryId }

        // Position 0 holds the "choose a category" prompt
        categorySpinner.setSelection(actualCategoryIndex + 1)
    }

    private fun saveVideo() {
        val name = nameText.text.toString()
        val categoryPosition = categorySpinner.selectedItemPosition

        // Titles under three characters are rejected; for example, "ab" fails and "abc" passes.
        if (name.isEmpty() || name.length < 3) {
            val builder = AlertDialog.Builder(requireContext()).apply {
                setTitle(R.string.attention)
                setMessage(R.string.video_edit_invalid_name)
                setPositiveButton(R.string.ok) { _, _ -> }
            }

            builder.show()

            return
        }

        // Position 0 is the prompt, and -1 means the categories never loaded; either way no
        // category has been chosen.
        if (categoryPosition <= 0) {
            val builder = AlertDialog.Builder(requireContext()).apply {
                setTitle(R.string.attention)
                setMessage(R.string.video_add_category)
                setPositiveButton(R.string.ok) { _, _ -> }
            }

            builder.show()

            return
        }

        // Reads the list held in the view model's success value. Spinner position 3 picks
        // categories[2]. A position above 0 means the adapter was filled from that list.
        val category = viewModel.getCategoriesResult.success.value!![categoryPosition - 1]

        // The decoded copy is changed in place and then handed to updateVideo.
        video.apply {
            title = name
            this.category = category
        }

        viewModel.updateVideo(video)
    }

    /**
     * While saving, the spinner is gone and confirm is invisible, so a second tap can't start
     * another update.
     */
    private fun showSavingProgress(visible: Boolean) {
        if (visible) {
            savingProgress.visible()
            categorySpinner.gone()
            confirmButton.invisible()
        } else {
            savingProgress.gone()
            categorySpinner.visible()
            confirmButton.visible()
        }
    }

    /**
     * The dialog only dismisses. The video copy keeps the edits already applied, so pressing
     * confirm again resends it.
     */
    private fun showSaveVideoError() {
        val builder = AlertDialog.Builder(requireContext()).apply {
            setTitle(R.string.attention)
            setMessage(R.string.video_edit_error)
            setPositiveButton(R.string.ok) { _, _ -> }
        }

        builder.show()
    }
}
