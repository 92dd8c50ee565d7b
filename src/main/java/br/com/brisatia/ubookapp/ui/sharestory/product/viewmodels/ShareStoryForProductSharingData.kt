package br.com.brisatia.ubookapp.ui.sharestory.product.viewmodels

import android.content.Intent

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum

/**
 * The state of a share to stories (ShareStoryForProductViewModel.onSharePressed): on LOAD_SUCCESS
 * the intent that opens the social app with the story's files.
 */
data class ShareStoryForProductSharingData(val status: ViewModelDataStatusEnum, val intent: Intent? = null)
