package account

import android.os.Parcel
import android.os.Parcelable

/**
 * The other side of a chat as the androidx chat screen gets it in its intent.
 */
data class User(val id: String, val name: String, val avatar: String?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(avatar)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(source: Parcel) =
            User(source.readString().orEmpty(), source.readString().orEmpty(), source.readString())

        override fun newArray(size: Int) = arrayOfNulls<User>(size)
    }
}
