/*
 * Which end of the result list the user approaches while scrolling.
 */
package ru.meldator.vipnetcomm.globalsearch

enum class ListDirection { TOP, BOTTOM }
