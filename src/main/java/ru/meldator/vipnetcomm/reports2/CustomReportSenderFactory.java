/*
 * ACRA factory that returns a new CustomReportSender for every create call; the context and
 * configuration are not used.
 */
package ru.meldator.vipnetcomm.reports2;

import android.content.Context;

import org.acra.config.CoreConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class CustomReportSenderFactory implements ReportSenderFactory {

    @Override
    public ReportSender create(Context context, CoreConfiguration config) {
        return new CustomReportSender();
    }

}
