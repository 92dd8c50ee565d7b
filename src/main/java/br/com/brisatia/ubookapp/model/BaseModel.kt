package br.com.brisatia.ubookapp.model

/**
 * Marks the app's list-item models.
 */
interface BaseModel
