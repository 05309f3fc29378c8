package com.melnera.chameleonmuseum.provider.model

/**
 * An article's body: ordered blocks, type 1 text and type 2 an image URL.
 */
class RestaurantDetailModel {
    var infoContent: List<CourseDetailModel.CourseContent>? = emptyList()
}
