/*
 * Builds the content screen by inflating a layout that holds a ViewPager2 and a TabLayout. It
 * fills the pager with MyContentPagerAdapter and links tabs to pages through a TabLayoutMediator
 * that sets German titles. It then walks the created tab views and applies the configured normal
 * style to their text. Tabs exist only after attach, so the styling loop must run after it.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycontent.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.util.ConfigUtils

class MyContentPagerFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val rootView = inflater.inflate(R.layout.my_content_fragment, container, false)
        val viewPager =  rootView.findViewById<ViewPager2>(R.id.viewPager)
        val tabLayout = rootView.findViewById<TabLayout>(R.id.tabLayout)


        // The title lambda runs once per tab as it is created; a position beyond 1 gets no text.
        val tabLayoutMediator = TabLayoutMediator(tabLayout, viewPager)
        { tab, position ->
            tab.text = when (position) {
                0 -> "Gemerkt"
                1 -> "Gelesen"
                else -> null
            }
        }

        viewPager.adapter = MyContentPagerAdapter(this)
        // Attach only after the adapter is set: the mediator reads the adapter's item count to
        // create the tabs, and attaching without an adapter throws.
        tabLayoutMediator.attach()

        // Relies on the TabLayout's first child being the strip of tab views and on each tab view
        // being a ViewGroup; either cast throws if that layout changes.
        val tabStrip = tabLayout.getChildAt(0) as ViewGroup

        for (i in 0 until tabStrip.childCount) {
            val tabView = tabStrip.getChildAt(i) as ViewGroup
            for (j in 0 until tabView.childCount) {
                val tabViewChild = tabView.getChildAt(j)
                if (tabViewChild is TextView) {
                    tabViewChild.isAllCaps = false
                    ConfigUtils.setFirebaseItemStyle(tabViewChild, App.firebaseDataHolder.style.tabLayout.normal)
                }
            }
        }

        return rootView
    }

    companion object {
        const val TAG = "myContentPagerFragment"
    }
}
