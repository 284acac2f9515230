/*
 * Gathers one StatsInnerPostObject per category for the sync body. Key "-1" holds the full
 * build(-1) result, and keys "1" to "6" hold single-category results that carry only question
 * totals. Instances come only from build, because the constructor is private.
 */
package com.synotor.trueorfalse.api.sync;

import com.google.gson.annotations.SerializedName;

public class StatsPostObject {
    private StatsPostObject() {}

    @SerializedName("1")
    StatsInnerPostObject geography;
    @SerializedName("2")
    StatsInnerPostObject entertainment;
    @SerializedName("3")
    StatsInnerPostObject history;
    @SerializedName("4")
    StatsInnerPostObject art;
    @SerializedName("5")
    StatsInnerPostObject science;
    @SerializedName("6")
    StatsInnerPostObject sports;
    @SerializedName("-1")
    StatsInnerPostObject all;

    public static StatsPostObject build() {
        StatsPostObject object = new StatsPostObject();
        object.all = StatsInnerPostObject.build(-1);
        object.geography = StatsInnerPostObject.build(1);
        object.entertainment = StatsInnerPostObject.build(2);
        object.history = StatsInnerPostObject.build(3);
        object.art = StatsInnerPostObject.build(4);
        object.science = StatsInnerPostObject.build(5);
        object.sports = StatsInnerPostObject.build(6);
        return object;
    }
}
