/*
 * Stand-in for DataDroid's Request (the library is not served by any registry): a request type and
 * its string parameters. Parcelable, and equal to any other request of the same type and values.
 */
package com.foxykeep.datadroid.requestmanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;
import java.util.TreeMap;

public final class Request implements Parcelable {

    private final int mRequestType;
    private final TreeMap<String, String> mParams = new TreeMap<String, String>();

    public Request(int requestType) {
        mRequestType = requestType;
    }

    public int getRequestType() {
        return mRequestType;
    }

    public void put(String name, String value) {
        mParams.put(name, value);
    }

    /**
     * In this stub an int is stored as its decimal string, so put("n", 5) and put("n", "5") make
     * equal requests; DataDroid keeps each value under its own type.
     */
    public void put(String name, int value) {
        mParams.put(name, Integer.toString(value));
    }

    /** The parameters in name order. */
    public Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Request && ((Request) o).mRequestType == mRequestType
                && ((Request) o).mParams.equals(mParams);
    }

    @Override
    public int hashCode() {
        return 31 * mRequestType + mParams.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRequestType);
        dest.writeInt(mParams.size());
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            dest.writeString(param.getKey());
            dest.writeString(param.getValue());
        }
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            Request request = new Request(in.readInt());
            for (int i = in.readInt(); i > 0; i--) {
                request.put(in.readString(), in.readString());
            }
            return request;
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
