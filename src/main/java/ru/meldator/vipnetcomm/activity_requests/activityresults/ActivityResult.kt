/*
 * Holds the result code and optional data Intent that a launched activity returns.
 */
package ru.meldator.vipnetcomm.activity_requests.activityresults

import android.content.Intent

data class ActivityResult(val resultCode: Int, val data: Intent?)
