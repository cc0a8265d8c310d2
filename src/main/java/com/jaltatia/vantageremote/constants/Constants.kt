/*
 * PAGES holds the VisiblePage names in declaration order, from "ALL" through "FIFTH".
 */
package com.jaltatia.vantageremote.constants

const val EMPTY_STRING = ""
val PAGES = arrayOf(VisiblePage.ALL.toString(), VisiblePage.FIRST.toString(), VisiblePage.SECOND.toString(),
    VisiblePage.THIRD.toString(), VisiblePage.FOURTH.toString(), VisiblePage.FIFTH.toString())
