/*
 * Holds one student's report with public fields and getters, and carries it across a Parcel as
 * three strings followed by three ints, read back in the same order. TotalPoint is stored, not
 * derived: nothing in this class computes it from TotalMerit and TotalDemerit. A report with merit
 * 5 and demerit 2 therefore shows 3 only if TotalPoint was set to 3, and it comes out of the
 * Parcel exactly as it went in.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A student of a class with the points of his or her discipline records: TotalPoint is TotalMerit
 * less TotalDemerit. Parcelable, as the record screen gets it in its intent.
 */
public class StudReport implements Parcelable {

	public String Puid;
	public String UserName;
	public String AvatarUrl;
	public int TotalMerit;
	public int TotalDemerit;
	public int TotalPoint;

	public StudReport() {
	}

	/**
	 * Reads the three strings, then the three ints, in the order writeToParcel writes them.
	 */
	private StudReport(Parcel source) {
		Puid = source.readString();
		UserName = source.readString();
		AvatarUrl = source.readString();
		TotalMerit = source.readInt();
		TotalDemerit = source.readInt();
		TotalPoint = source.readInt();
	}

	public String getPuid() {
		return Puid;
	}

	public String getUserName() {
		return UserName;
	}

	public String getAvatarUrl() {
		return AvatarUrl;
	}

	public int getTotalMerit() {
		return TotalMerit;
	}

	public int getTotalDemerit() {
		return TotalDemerit;
	}

	public int getTotalPoint() {
		return TotalPoint;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must keep the order the Parcel constructor reads, or points and names get mixed up.
		dest.writeString(Puid);
		dest.writeString(UserName);
		dest.writeString(AvatarUrl);
		dest.writeInt(TotalMerit);
		dest.writeInt(TotalDemerit);
		dest.writeInt(TotalPoint);
	}

	public static final Parcelable.Creator<StudReport> CREATOR = new Parcelable.Creator<StudReport>() {

		@Override
		public StudReport createFromParcel(Parcel parcel) {
			return new StudReport(parcel);
		}

		@Override
		public StudReport[] newArray(int size) {
			return new StudReport[size];
		}
	};
}
