/*
 * Holds one JSON object whose keys are the strings "0" through "20", each mapped by Gson's
 * SerializedName to a nullable Float. Gson writes straight into the private constructor fields,
 * and the rest of the code reads them through the matching public read-only properties, so nothing
 * can change the values after parsing. Because this is a data class, equality, hashing, copy and
 * toString cover all twenty-one fields in key order.
 */
package it.evviria.adaptica.baseadaptica.data.measure_result_datas

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Each parameter defaults to null, so a key missing from the JSON, or left out by a Kotlin caller,
 * leaves that slot null rather than zero. A key outside 0 to 20 in the input has no matching
 * field, and Gson drops it.
 */
data class FidCauseListData(@SerializedName("0")
                            private val __0 : Float?=null,
                            @SerializedName("1")
                            private val __1 : Float?=null,
                            @SerializedName("2")
                            private val __2 : Float?=null,
                            @SerializedName("3")
                            private val __3 : Float?=null,
                            @SerializedName("4")
                            private val __4 : Float?=null,
                            @SerializedName("5")
                            private val __5 : Float?=null,
                            @SerializedName("6")
                            private val __6 : Float?=null,
                            @SerializedName("7")
                            private val __7 : Float?=null,
                            @SerializedName("8")
                            private val __8 : Float?=null,
                            @SerializedName("9")
                            private val __9 : Float?=null,
                            @SerializedName("10")
                            private val __10 : Float?=null,
                            @SerializedName("11")
                            private val __11 : Float?=null,
                            @SerializedName("12")
                            private val __12 : Float?=null,
                            @SerializedName("13")
                            private val __13 : Float?=null,
                            @SerializedName("14")
                            private val __14 : Float?=null,
                            @SerializedName("15")
                            private val __15 : Float?=null,
                            @SerializedName("16")
                            private val __16 : Float?=null,
                            @SerializedName("17")
                            private val __17 : Float?=null,
                            @SerializedName("18")
                            private val __18 : Float?=null,
                            @SerializedName("19")
                            private val __19 : Float?=null,
                            @SerializedName("20")
                            private val __20 : Float?=null) : Serializable {

    // Each getter returns its backing field unchanged, so property _n always reads the value
    // stored under JSON key "n". For example, the payload {"3": 0.5} gives _3 == 0.5f and null
    // from every other getter.
    val _0 : Float?
        get() = __0

    val _1 : Float?
        get() = __1

    val _2 : Float?
        get() = __2

    val _3 : Float?
        get() = __3

    val _4 : Float?
        get() = __4

    val _5 : Float?
        get() = __5

    val _6 : Float?
        get() = __6

    val _7 : Float?
        get() = __7

    val _8 : Float?
        get() = __8

    val _9 : Float?
        get() = __9

    val _10 : Float?
        get() = __10

    val _11 : Float?
        get() = __11

    val _12 : Float?
        get() = __12

    val _13 : Float?
        get() = __13

    val _14 : Float?
        get() = __14

    val _15 : Float?
        get() = __15

    val _16 : Float?
        get() = __16

    val _17 : Float?
        get() = __17

    val _18 : Float?
        get() = __18

    val _19 : Float?
        get() = __19

    // This is the last slot, key "20". Supporting another key means adding both a constructor
    // field and a getter here.
    val _20 : Float?
        get() = __20
}
