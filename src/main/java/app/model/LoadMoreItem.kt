package app.model

/**
 * Marks the "load more comments" row of an advice.
 */
class LoadMoreItem
