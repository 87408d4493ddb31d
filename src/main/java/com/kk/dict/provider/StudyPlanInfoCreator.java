/*
 * Rebuilds StudyPlanTable.StudyPlanInfo objects from a Parcel for Android's Parcelable mechanism.
 * The untyped createFromParcel and newArray delegate to typed helpers, and readStudyPlanInfo reads
 * fields in a fixed sequence that must match the order in which they were written.
 */
package com.kk.dict.provider;

import android.os.Parcel;
import android.os.Parcelable;

final class StudyPlanInfoCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return readStudyPlanInfo(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newStudyPlanInfoArray(size);
    }

    /**
     * Reads twenty-two values in order, each read advancing the parcel position, so moving, adding
     * or removing one line shifts every later field.
     */
    public StudyPlanTable.StudyPlanInfo readStudyPlanInfo(Parcel source) {
        StudyPlanTable.StudyPlanInfo object = new StudyPlanTable.StudyPlanInfo();
        object.id = source.readInt();
        object.type = source.readInt();
        object.wordCount = source.readInt();
        object.bookId = source.readInt();
        object.count = source.readInt();
        // The only long field; reading it as an int would misalign all following fields.
        object.time = source.readLong();
        object.dbName = source.readString();
        object.display = source.readInt();
        object.iconNo = source.readInt();
        object.name = source.readString();
        object.tableName = source.readString();
        object.planType = source.readInt();
        object.navbar = source.readString();
        object.detailDb = source.readString();
        object.wordPlanId = source.readInt();
        object.wordName = source.readString();
        object.wordPinyin = source.readString();
        object.wordDesc = source.readString();
        object.wordLearnCount = source.readInt();
        object.wordUnit = source.readString();
        object.planName = source.readString();
        object.wordDetailDb = source.readString();
        return object;
    }

    /**
     * Returns an array of nulls of the requested length.
     */
    public StudyPlanTable.StudyPlanInfo[] newStudyPlanInfoArray(int size) {
        return new StudyPlanTable.StudyPlanInfo[size];
    }
}
