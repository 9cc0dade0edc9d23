/*
 * Shows video categories the user can mark as interests and saves the chosen set. On start it sets
 * the bar title, tracks the screen, binds the list and save button, observes the view model's
 * three results, then asks for categories. Interests load after that on their own. All three
 * results share one progress toggle. The adapter holds the categories and the interest set that
 * the save button sends. A successful save pops this fragment.
 */
package com.fennelin.view.video.interest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import com.fennelin.R
import com.fennelin.common.base.BaseActivity
import com.fennelin.common.base.BaseFragment
import com.fennelin.common.extensions.gone
import com.fennelin.common.extensions.visible
import com.fennelin.common.helpers.Tracking
import com.fennelin.domain.entities.Category

import kotlinx.android.synthetic.main.fragment_video_interest.*

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class VideoInterestFragment : BaseFragment() {

    private val tracking: Tracking by inject()

    private val viewModel: VideoInterestViewModel by viewModel()
    private val adapter: VideoInterestAdapter by lazy { VideoInterestAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so onCreateOptionsMenu is called, where the menu is emptied.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_video_interest, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as BaseActivity).setActionBarTitle(getString(R.string.video_interest_title))
        tracking.trackScreen(
            requireActivity(),
            getString(R.string.tracking_screen_video_interest)
        )
        // Observers are attached before the first request starts, so its loading and result values
        // reach this fragment.
        setupView()
        setupViewModel()
        viewModel.getCategories()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Drops any items already in the menu, so this screen shows no options.
        menu.clear()
    }

    private fun setupView() {
        categoriesList.layoutManager = LinearLayoutManager(context)
        categoriesList.adapter = adapter
        // Sends the adapter's interest set as it is at the moment of the click.
        saveButton.setOnClickListener { viewModel.saveInterests(adapter.interests) }
    }

    private fun setupViewModel() {
        // Each observe call takes loading, success and error callbacks in that order. Because all
        // three results call showProgress, one spinner covers loading and saving.
        viewModel.getCategoriesResult.observe(
            this,
            { showProgress(it) },
            { loadCategories(it) },
            { showLoadError() }
        )
        viewModel.getInterestsResult.observe(
            this,
            { showProgress(it) },
            { loadInterests(it) },
            { showLoadError() }
        )
        viewModel.saveInterestsResult.observe(
            this,
            { showProgress(it) },
            { parentFragmentManager.popBackStack() },
            { showSaveError() }
        )
    }

    /**
     * Showing progress hides the list and the button, but hiding it only removes the spinner. The
     * list and button come back in loadInterests, or after a failed save.
     */
    private fun showProgress(visible: Boolean) {
        if (visible) {
            loadingProgress.visible()
            categoriesList.gone()
            saveButton.gone()
        } else {
            loadingProgress.gone()
        }
    }

    /**
     * Only shows a dialog, so the list and button stay hidden.
     */
    private fun showLoadError() {
        AlertDialog.Builder(requireContext()).apply {
            setTitle(R.string.attention)
            setMessage(R.string.video_interest_get_error)
            setPositiveButton(R.string.ok) { _, _ -> /* Do nothing */ }
            show()
        }
    }

    private fun loadCategories(categories: List<Category>) {
        // No notifyDataSetChanged here. The view model requests interests only after categories
        // succeed, and loadInterests refreshes the list.
        adapter.categories = categories
    }

    private fun loadInterests(interests: Set<Int>) {
        // Gives the adapter its own mutable set, separate from the one held in the LiveData.
        adapter.interests = interests.toMutableSet()
        adapter.notifyDataSetChanged()
        categoriesList.visible()
        saveButton.visible()
    }

    private fun showSaveError() {
        // Restores what showProgress(true) hid, because hiding progress does not bring them back.
        categoriesList.visible()
        saveButton.visible()
        AlertDialog.Builder(requireContext()).apply {
            setTitle(R.string.attention)
            setMessage(R.string.video_interest_save_error)
            setPositiveButton(R.string.ok) { _, _ -> /* Do nothing */ }
            show()
        }
    }
}
