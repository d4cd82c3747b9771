/*
 * Shows the elapsed time of a video call. The chronometer stays hidden until the service's
 * callStartRealtime emits a value, and then it is made visible and started. If there is no shared
 * CallService, the fragment removes itself and returns no view.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.call.service.CallService
import ru.meldator.vipnetcomm.databinding.FragmentCallInfoVideoBinding

internal class FragmentCallInfoVideo : Fragment() {

    private lateinit var binding: FragmentCallInfoVideoBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val service = CallService.shared
        if (service == null) {
            this.parentFragmentManager.beginTransaction().remove(this).commit()
            return null
        }
        val binding = FragmentCallInfoVideoBinding.inflate(inflater, container, false)
        this.binding = binding
        initChronometer(service)
        return this.binding.root
    }

    private fun initChronometer(service: CallService) {
        binding.chronometer.isGone = true
        // Each emission sets the chronometer base to that value and restarts it, so the displayed
        // time counts from the latest start value.
        service.callStartRealtime.observe(viewLifecycleOwner) {
            requireView().findViewById<Chronometer>(R.id.chronometer).base = it
            requireView().findViewById<Chronometer>(R.id.chronometer).start()
            requireView().findViewById<Chronometer>(R.id.chronometer).isVisible = true
        }
    }
}
