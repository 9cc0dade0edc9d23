/*
 * Runs the language picker screen: it builds the language list locally, hands it to
 * LanguageAdapter, and asks LanguageViewModel for the stored language to highlight. A tap on a row
 * saves that language through the view model. When the save succeeds, the fragment pops itself off
 * the back stack and recreates the activity. setupView starts getLanguage before setupViewModel
 * attaches the observers that react to its result.
 */
package com.fennelin.view.language

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.fennelin.R
import com.fennelin.common.base.BaseActivity
import com.fennelin.common.base.BaseFragment
import com.fennelin.common.helpers.Tracking
import com.fennelin.domain.entities.Language
import kotlinx.android.synthetic.main.fragment_language.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class LanguageFragment : BaseFragment() {

    private val viewModel: LanguageViewModel by viewModel()
    private val tracking: Tracking by inject()
    /**
     * Lazy, so the same adapter lasts for the fragment's lifetime and is shared by setupView, the
     * observers and loadLanguages.
     */
    private val adapter: LanguageAdapter by lazy { LanguageAdapter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_language, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as BaseActivity).setActionBarTitle(getString(R.string.options_language))
        tracking.trackScreen(requireActivity(), getString(R.string.tracking_screen_language))
        setupView()
        setupViewModel()
    }

    private fun setupView() {
        adapter.listener = object : LanguageAdapter.Listener {
            override fun onItemClick(language: Language) {
                viewModel.saveLanguage(language)
            }
        }
        languagesList.layoutManager = LinearLayoutManager(context)
        languagesList.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        languagesList.adapter = adapter
        // Fills the rows right away without a highlight; the highlight appears once
        // getLanguageResult delivers the current language.
        loadLanguages()
        viewModel.getLanguage()
    }

    private fun setupViewModel() {
        with(viewModel) {
            // Stores the current language and rebinds every row, so the row with the matching
            // prefix turns grey.
            getLanguageResult.observe(this@LanguageFragment, success = { language: Language ->
                adapter.currentLanguage = language
                adapter.notifyDataSetChanged()
            })
            // Only success is handled here; loading and error values of either result are not
            // observed by this fragment.
            saveLanguageResult.observe(this@LanguageFragment, success = { _: Language ->
                parentFragmentManager.popBackStack()
                // Recreate the activity so the new language is applied
                activity?.recreate()
            })
        }
    }

    private fun loadLanguages() {
        // Each entry gets a localized name and an icon chosen by its id, so entries with id 3 get
        // the spanish string and drawable.
        val languages = Language.getAvailableLanguages()
        for (language in languages) {
            // An id outside 1 to 8 matches no branch and keeps whatever name and imageId it
            // already had.
            when (language.id) {
                1 -> updateResources(language, getString(R.string.portuguese), R.drawable.ic_language_portuguese)
                2 -> updateResources(language, getString(R.string.english), R.drawable.ic_language_english)
                3 -> updateResources(language, getString(R.string.spanish), R.drawable.ic_language_spanish)
                4 -> updateResources(language, getString(R.string.hindi), R.drawable.ic_language_hindi)
                5 -> updateResources(language, getString(R.string.turkish), R.drawable.ic_language_turkish)
                6 -> updateResources(language, getString(R.string.arabic), R.drawable.ic_language_arabic)
                7 -> updateResources(language, getString(R.string.russian), R.drawable.ic_language_russian)
                8 -> updateResources(language, getString(R.string.german), R.drawable.ic_language_german)
            }
        }
        // Set after all names and icons are filled, then notified, because the adapter's property
        // does not refresh the list by itself.
        adapter.languages = languages
        adapter.notifyDataSetChanged()
    }

    /**
     * Changes the Language object in place, so the adapter sees the new values through the same
     * instances.
     */
    private fun updateResources(language: Language, name: String, imageId: Int) {
        language.name = name
        language.imageId = imageId
    }
}
