/*
 * Parcelable pair of an image URL and its caption, written by hand rather than with @Parcelize.
 */
package com.melnera.chameleonmuseum.provider.model

import android.os.Parcel
import android.os.Parcelable

class ImageZoomModel(var imageUrl: String?, var imageDescription: String?):Parcelable{

    override fun describeContents(): Int {

        // Zero means the parcel contains no file descriptors.
        return 0

    }

    override fun writeToParcel(dest: Parcel, flags: Int) {

        dest.writeString(imageUrl)

        dest.writeString(imageDescription)

    }

    companion object CREATOR : Parcelable.Creator<ImageZoomModel> {

        override fun createFromParcel(parcel: Parcel): ImageZoomModel {

            // The two strings are read in the same order writeToParcel writes them; swapping
            // either order would swap the URL and the caption.
            return ImageZoomModel(parcel.readString(), parcel.readString())

        }

        override fun newArray(size: Int): Array<ImageZoomModel?> {

            return arrayOfNulls(size)

        }
    }
}
