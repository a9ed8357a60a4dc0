/*
 * Outcome callbacks the search view implements: rejected keyword, failure, results, or no match.
 */
package com.renladex.brokart.ui.search

interface ISearch {
    fun invalidKeyword()
    fun onSearchFailed(message: String?)
    fun searchSuccess(data: List<Data>?)
    fun noMatchFound()
}
