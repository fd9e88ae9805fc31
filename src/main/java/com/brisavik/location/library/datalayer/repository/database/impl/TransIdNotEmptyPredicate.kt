/*
 * String predicate that ignores its argument and checks that SharedRepository.transId is
 * non-empty.
 */
package com.brisavik.location.library.datalayer.repository.database.impl

object TransIdNotEmptyPredicate : (String) -> Boolean {
    override fun invoke(it: String): Boolean {
        return SharedRepository.transId != ""
    }
}
