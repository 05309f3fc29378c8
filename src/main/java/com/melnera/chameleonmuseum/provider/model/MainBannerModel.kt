/*
 * Home banner payload from getBanners, holding the banner as one nullable string.
 */
package com.melnera.chameleonmuseum.provider.model

class MainBannerModel {

    var banner: String? = ""

}
