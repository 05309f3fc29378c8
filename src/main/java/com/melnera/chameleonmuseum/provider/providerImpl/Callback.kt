package com.melnera.chameleonmuseum.provider.providerImpl

/**
 * T is contravariant. onResult accepts null only where T is nullable, as in getCourseCities,
 * which sends null on failure.
 */
interface Callback<in T> {
    fun onResult(t: T)
}
