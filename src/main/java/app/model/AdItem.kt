package app.model

/**
 * Marks the place of an ad row inside the advice list.
 */
class AdItem
