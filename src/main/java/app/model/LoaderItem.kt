package app.model

/**
 * Marks the "loading more" row at the end of a list.
 */
class LoaderItem
