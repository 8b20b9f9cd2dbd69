package com.ixlavia.easyexam.ext

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * Adds every fragment to the container and shows only the one at showIndex; the host's fragment
 * manager (an activity's, or a fragment's child manager) keeps them.
 */
fun loadFragments(host: FragmentActivity, containerId: Int, showIndex: Int, vararg fragments: Fragment) =
    loadFragments(host.supportFragmentManager, containerId, showIndex, fragments)

fun loadFragments(host: Fragment, containerId: Int, showIndex: Int, vararg fragments: Fragment) =
    loadFragments(host.childFragmentManager, containerId, showIndex, fragments)

/**
 * Shows fragment and hides every other fragment the host holds.
 */
fun showHideFragment(host: FragmentActivity, fragment: Fragment) =
    showHideFragment(host.supportFragmentManager, fragment)

fun showHideFragment(host: Fragment, fragment: Fragment) =
    showHideFragment(host.childFragmentManager, fragment)

private fun loadFragments(manager: FragmentManager, containerId: Int, showIndex: Int, fragments: Array<out Fragment>) {
    val transaction = manager.beginTransaction()
    fragments.forEachIndexed { index, fragment ->
        transaction.add(containerId, fragment)
        if (index != showIndex) transaction.hide(fragment)
    }
    transaction.commitAllowingStateLoss()
}

private fun showHideFragment(manager: FragmentManager, fragment: Fragment) {
    val transaction = manager.beginTransaction()
    manager.fragments.forEach { if (it != fragment) transaction.hide(it) }
    transaction.show(fragment).commitAllowingStateLoss()
}
