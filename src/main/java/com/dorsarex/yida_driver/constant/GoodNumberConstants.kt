/*
 * Six distinct integer codes, 0 to 5, exposed through the companion object for callers to compare
 * against.
 */
package com.dorsarex.yida_driver.constant

class GoodNumberConstants {
    companion object {
        val BUY = 0
        /**
         * The private setter lets outside code read but never reassign these values.
         */
        var BACK_ELE_GOOD = 1
            private set
        var BACK_ELE_BACK = 2
            private set
        var BACK_AGE_GOOD = 3
            private set
        var BACK_AGE_BACK = 4
            private set
        var NEED = 5
            private set
    }
}
