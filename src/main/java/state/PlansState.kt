package state

import model.Plans

sealed class PlansState {
    object Idle : PlansState()
    object Loading : PlansState()
    data class Success(val data: Plans) : PlansState()
    data class Error(val error: Throwable) : PlansState()
}

/** The plans through the block when they loaded, else null. */
fun <R> PlansState.dataOrNull(block: (Plans) -> R): R? = (this as? PlansState.Success)?.data?.let(block)
