// Stand-in for Readium 2 (org.readium.r2.navigator.pager.R2EpubPageFragment): one resource of the
// book in its web view, opened at the page the navigator asks for.
package org.readium.r2.navigator.pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.readium.r2.navigator.R2BasicWebView
import org.readium.r2.navigator.epub.EpubNavigatorFragment

class R2EpubPageFragment : Fragment() {

    var webView: R2BasicWebView? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val navigator = parentFragment as EpubNavigatorFragment
        val index = requireArguments().getInt(ARG_INDEX)
        return R2BasicWebView(requireContext()).also { view ->
            view.navigator = navigator
            view.resourceIndex = index
            view.pageCount = navigator.pageCountOf(index)
            view.loadResource(requireArguments().getString(ARG_URL)!!, navigator.xhtmlOf(index))
            view.setCurrentItem(navigator.initialPageOf(index), false)
            webView = view
        }
    }

    override fun onDestroyView() {
        webView = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_URL = "url"
        private const val ARG_INDEX = "index"

        fun newInstance(url: String, index: Int) = R2EpubPageFragment().apply {
            arguments = Bundle().apply { putString(ARG_URL, url); putInt(ARG_INDEX, index) }
        }
    }
}
