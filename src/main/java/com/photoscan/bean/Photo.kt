package com.photoscan.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A scan handed between screens: its page paths, content type label, folder path and card type;
 * title, level and id locate a saved document (level 0 is a row, 1 and 2 nested in childrenJson).
 */
class Photo(
    var paths: ArrayList<String>?,
    var type: String?,
    var folderPath: String?,
    var cardType: String? = null,
    var index: Int = 0,
    var addTime: Long = 0,
    var title: String? = null,
    var level: Int = 0,
    var id: Int = 0
) : Parcelable {
    /**
     * Read-only aliases for paths and title.
     */
    val images get() = paths
    val name get() = title

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Fields are read back in this exact order, so writes and reads must change together.
        dest.writeStringList(paths)
        dest.writeString(type)
        dest.writeString(folderPath)
        dest.writeString(cardType)
        dest.writeInt(index)
        dest.writeLong(addTime)
        dest.writeString(title)
        dest.writeInt(level)
        dest.writeInt(id)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Photo> {
        /**
         * A null paths list is written as null and read back as null.
         */
        override fun createFromParcel(p: Parcel) = Photo(
            p.createStringArrayList(), p.readString(), p.readString(), p.readString(),
            p.readInt(), p.readLong(), p.readString(), p.readInt(), p.readInt()
        )

        override fun newArray(size: Int) = arrayOfNulls<Photo>(size)
    }
}
