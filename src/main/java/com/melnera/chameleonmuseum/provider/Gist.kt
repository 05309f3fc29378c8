/*
 * Builds the GistService client from a Retrofit instance whose base URL comes from the
 * gist.baseUrl system property, with a fixed fallback.
 */
package com.melnera.chameleonmuseum.provider

import com.qx.com2net.provider.ResetProvider

class Gist {

	companion object {

		val baseUrl: String
			get() {
				return System.getProperty("gist.baseUrl", "https://backend.example:9527/")
			}

		fun provideService(): GistService {
			return ResetProvider.provideRetrofit(baseUrl)
			.create(GistService::class.java)
		}

	}
}
