/*
 * Observes a bind-state value and opens BindPhoneActivity only when it is 0; null and any other
 * value do nothing.
 */
package com.ixlavia.easyexam.ui

import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils

object BindPhoneObserver :Observer<Int>{
    override fun onChanged(bindState: Int?) {
       bindState?.let{
           when(it){
               0->{
                   ActivityUtils.startActivity(BindPhoneActivity::class.java)
               }
           }
       }
    }

}
