package com.renladex.brokart.webservice

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object Coroutines {
    /**
     * Runs work on the main thread, since its callbacks touch views; the returned Job lets a
     * presenter cancel it.
     */
    fun executeAsync(work: suspend () -> Unit): Job = CoroutineScope(Dispatchers.Main).launch { work() }
}
