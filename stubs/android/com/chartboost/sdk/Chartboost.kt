// Stand-in for the Chartboost SDK: no ad is ever showing, so a back press is never consumed.
package com.chartboost.sdk

object Chartboost {
    @JvmStatic
    fun onBackPressed() = false
}
