/*
 * List bean for one entry of the main class list, also marked Parcelable.
 */
package com.melnera.chameleonmuseum.ui.item.model

import android.os.Parcel
import android.os.Parcelable

import com.zenmetor.recyceler.list.KKBean

class MainListItemBean : KKBean(), Parcelable{
    var classId: Int = 0

    var coverPic: String? = ""
    var classDate: String? = ""
    var classStart: String? = ""
    var teacherName: String? = ""
    var teacherPortrait: String? = ""
    var lable: String? = ""
    var content: String? = ""
    var address: String? = ""
    var courseIntro: String? = ""
    var price: Float? = 0F
    var venueName: String? = ""

    override fun describeContents(): Int = 0
    /**
     * Writes only the int 1 and none of the fields, so a parcelled bean comes back through
     * createFromParcel as a fresh instance holding default values.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeInt(1)
    }
    companion object CREATOR : Parcelable.Creator<MainListItemBean> {
        /**
         * A nonzero marker yields a new bean; a zero marker yields null.
         */
        override fun createFromParcel(parcel: Parcel): MainListItemBean? = if (parcel.readInt() != 0) MainListItemBean() else null
        override fun newArray(size: Int): Array<MainListItemBean?> = arrayOfNulls(size)
    }
}
