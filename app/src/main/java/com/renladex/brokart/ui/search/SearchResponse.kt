/*
 * Holds the status, message and result list from a search reply.
 */
package com.renladex.brokart.ui.search

data class SearchResponse(var status: String, var message: String, var data: List<Data>)
