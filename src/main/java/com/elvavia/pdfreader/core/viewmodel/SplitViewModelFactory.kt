package com.elvavia.pdfreader.core.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.elvavia.pdfreader.core.model.reader.ReaderModel

/**
 * Makes the split view's SplitViewViewModel on the reader's model.
 */
class SplitViewModelFactory(private val model: ReaderModel) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored: the factory always returns a SplitViewViewModel on the shared model,
     * so it serves only that class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SplitViewViewModel(model) as T
}
