/*
 * Holds a museum's detail record (notice, cover, intro, shop and dining flags, phone, tickets,
 * address, hours) plus three nested holders, and declares Android Parcelable support for all four
 * types. Each writeToParcel emits only the int 1, and each CREATOR reads one int back, returning
 * null for 0 and otherwise a newly constructed instance. So a Parcel round trip carries presence
 * alone: the rebuilt object has empty strings and null list and nested references. Writer and
 * reader must keep that single-int layout in step.
 */
package com.melnera.chameleonmuseum.provider.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The no-argument primary constructor is what every CREATOR uses to rebuild an instance.
 */
class MuseumDetailModel() : Parcelable {
    var annunciate = "" //公告
    var coverPic = "" //博物馆封面列表
    var intro = "" // 博物馆介绍
    var shop = "" //是否有商店
    var repast = "" //是否提供餐饮
    var tel = ""
    /**
     * Null until set; a parcelled copy also gets null here, since only the marker int is read
     * back.
     */
    var ticketInfoList: List<TicketInfo>? = null

    var addrInfo: AddrInfo? = null
    var timeInfo: TimeInfo? = null


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This 1 is the marker the companion CREATOR checks; writing 0 instead would make the
        // receiver get null.
        parcel.writeInt(1)
    }

    class TimeInfo : Parcelable {
        var openDate = ""
        var closeDate = ""
        var openingTime = ""
        var lastEnterTime = ""
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<TimeInfo?> = object : Parcelable.Creator<TimeInfo?> {
                override fun createFromParcel(parcel: Parcel): TimeInfo? {
                    // Any non-zero int yields a default TimeInfo with all four strings empty.
                    return if (parcel.readInt() == 0) null else TimeInfo()
                }

                override fun newArray(size: Int): Array<TimeInfo?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    class AddrInfo : Parcelable {
        var address = ""
        var traffic = ""
        var park = ""
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<AddrInfo?> = object : Parcelable.Creator<AddrInfo?> {
                override fun createFromParcel(parcel: Parcel): AddrInfo? {
                    return if (parcel.readInt() == 0) null else AddrInfo()
                }

                override fun newArray(size: Int): Array<AddrInfo?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    class TicketInfo : Parcelable {
        var price = ""
        var category = ""
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<TicketInfo?> = object : Parcelable.Creator<TicketInfo?> {
                override fun createFromParcel(parcel: Parcel): TicketInfo? {
                    return if (parcel.readInt() == 0) null else TicketInfo()
                }

                override fun newArray(size: Int): Array<TicketInfo?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MuseumDetailModel?> = object : Parcelable.Creator<MuseumDetailModel?> {
            override fun createFromParcel(parcel: Parcel): MuseumDetailModel? {
                // Reads exactly one int, matching writeToParcel's single writeInt.
                return if (parcel.readInt() == 0) null else MuseumDetailModel()
            }

            override fun newArray(size: Int): Array<MuseumDetailModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
