package com.synotor.trueorfalse.api.sync;

import b.b.e.v.c_2;

/**
 * Stats payload keyed by category id; "-1" holds the totals across all categories and "1" to "6"
 * hold the single categories.
 */
public class StatsPostObject {
    private StatsPostObject() {}

    @c_2("1")
    StatsInnerPostObject geography;
    @c_2("2")
    StatsInnerPostObject entertainment;
    @c_2("3")
    StatsInnerPostObject history;
    @c_2("4")
    StatsInnerPostObject art;
    @c_2("5")
    StatsInnerPostObject science;
    @c_2("6")
    StatsInnerPostObject sports;
    @c_2("-1")
    StatsInnerPostObject all;

    public static StatsPostObject build() {
        StatsPostObject object = new StatsPostObject();
        // Only this entry carries full stats; the others carry only question totals, as decided in
        // StatsInnerPostObject.build.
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
