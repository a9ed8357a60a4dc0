/*
 * Callbacks through which HomePresenter reports the category request's outcome.
 */
package com.renladex.brokart.ui.home

import com.renladex.brokart.ui.home.data.Data

interface IHome {
    fun onGetCategorySuccess(data: Data?)
    fun onGetCategoryFailed(message: String?)
}
