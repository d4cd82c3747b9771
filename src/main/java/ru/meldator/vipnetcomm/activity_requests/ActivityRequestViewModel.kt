/*
 * Empty ViewModel whose viewModelScope hosts permission and activity-result coroutines.
 */
package ru.meldator.vipnetcomm.activity_requests

import androidx.lifecycle.ViewModel

internal class ActivityRequestViewModel : ViewModel()
