package com.melnera.chameleonmuseum.provider.providerImpl

/**
 * T is contravariant, and onResult accepts null, which getCourseCities sends on failure.
 */
interface Callback<in T> {
    fun onResult(t: T?)
}
