/*
 * ACRA report sender that keeps crash reports as local text files. Each send first rolls existing
 * files so the newest report lands in crash-report.txt, while older ones move to
 * crash-report_1.txt and crash-report_2.txt, three files at most. It then writes the report and
 * shows the crash notification. getCrashDir and getCrashFiles expose the same directory and name
 * pattern to the rest of the package.
 */
package ru.meldator.vipnetcomm.reports2;

import android.content.Context;

import com.annimon.stream.Stream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.acra.ReportField;
import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomReportSender implements ReportSender {

    private static final Logger L = LoggerFactory.getLogger(CustomReportSender.class.getSimpleName());

    private static final String CRASH_DIR_NAME = "Crash";
    private static final String CRASH_FILE_EXT = ".txt";
    private static final String CRASH_FILE_BASE_NAME = "crash-report";
    private static final int CRASH_FILES_MAX_COUNT = 3;
    /**
     * Matches the base name with an optional _digits suffix, for example crash-report.txt and
     * crash-report_2.txt, but not crash-report_.txt.
     */
    private static final Pattern CRASH_FILE_NAME_PATTERN = Pattern.compile(String.format("%s(_\\d+|)%s", CRASH_FILE_BASE_NAME, CRASH_FILE_EXT));

    static File getCrashDir(Context context) throws IOException {
        // Resolves to <files dir>/VipNetComm/Crash and creates it on first use. An IOException
        // means the directory could not be made.
        String dirPath = PathProvider.getBaseDirPath(context) + "/" + CRASH_DIR_NAME;
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Fail to make directory : " + dir.getAbsolutePath());
        }
        return dir;
    }

    static File[] getCrashFiles(File crashDir) {
        return crashDir.listFiles((dir, name) -> CRASH_FILE_NAME_PATTERN.matcher(name).matches());
    }

    @Override
    public void send(Context context, CrashReportData report) throws ReportSenderException {
        L.debug("send");

        try {
            // A failed rollover is only logged so the new report is still written, at the cost of
            // overwriting the current crash-report.txt.
            rollover(context);
        } catch (IOException e) {
            L.error(e.getMessage(), e);
        }

        try {
            writeCrashToFile(context, report);
            // The notification is shown only when the file write succeeded.
            CrashNotificationManager.showCrashNotification(context);
        } catch (IOException e) {
            L.error(e.getMessage(), e);
            // Wrapping the error in ReportSenderException reports the failure back to ACRA.
            throw new ReportSenderException("Fail to write crash report", e);
        }
    }

    /**
     * Пишет отчет об ошибке в файл.
     */
    private void writeCrashToFile(Context context, CrashReportData report) throws IOException {
        L.debug("writeCrashToFile");
        File crashDir = getCrashDir(context);
        File file = new File(crashDir, getCrashFileNameByIndex(0));
        // FileOutputStream without append truncates the file, which rollover has just moved aside.
        try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file))) {
            // Single-line fields are written first as [KEY]=value. The multi-line stack trace and
            // logcat are skipped here and appended at the end, each under its own header line.
            for (Map.Entry<String, Object> column : report.toMap().entrySet()) {
                    if (!column.getKey().equals(ReportField.STACK_TRACE.toString())
                            && !column.getKey().equals(ReportField.LOGCAT.toString())) {
                        osw.write("[" + column.getKey() + "]=" + column.getValue() + "\n");
                    }
                }
            Object stackTrace = report.get(ReportField.STACK_TRACE.toString());
            if (stackTrace != null) {
                osw.write("[" + ReportField.STACK_TRACE + "]=\n" + stackTrace);
            }
            Object logcat = report.get(ReportField.LOGCAT.toString());
            if (logcat != null) {
                osw.write("[" + ReportField.LOGCAT + "]=\n" + logcat);
            }
            osw.flush();
        }
    }

    /**
     * Последовательно переименовывает файлы.
     * Крайнему старому файлу добавляет индекс, если количество существующих файлов превышает максимально допустимое, файл удаляется, а индексы перенумеровываются..
     */
    private void rollover(Context context) throws IOException {
        L.debug("rollover");

        List<File> crashFileList = Stream.of(getCrashFiles(getCrashDir(context)))
                .sorted((o1, o2) -> Integer.compare(getCrashFileIndex(o1), getCrashFileIndex(o2)))
                .toList();

        // Drops the highest-index files until at most two remain, leaving room for the new report;
        // for example, with the base file, _1 and _2 present, _2 is deleted.
        while (crashFileList.size() > CRASH_FILES_MAX_COUNT - 1) {
            File removedFile = crashFileList.get(crashFileList.size() - 1);
            removedFile.delete();
            crashFileList.remove(crashFileList.size() - 1);
        }

        // Renames from the highest index down so each target name is already free. Naming by list
        // position also closes gaps, so a base file and _5 become _1 and _2.
        for (int i = crashFileList.size() - 1; i >= 0; i--) {
            File current = crashFileList.get(i);
            current.renameTo(new File(current.getParent(), getCrashFileNameByIndex(i + 1)));
        }
    }

    private int getCrashFileIndex(File crashFile) {
        String filename = crashFile.getName();
        int indexOfExt = filename.indexOf(CRASH_FILE_EXT);

        // An extension right after the base name means the unindexed current file. For
        // crash-report_2.txt the base length is 12 and the extension starts at 14, so
        // substring(13, 14) gives 2.
        if (CRASH_FILE_BASE_NAME.length() == indexOfExt) {
            return 0;
        } else {
            return Integer.parseInt(filename.substring(CRASH_FILE_BASE_NAME.length() + 1, indexOfExt));
        }
    }

    /**
     * Inverse of getCrashFileIndex: 0 gives crash-report.txt and 2 gives crash-report_2.txt.
     */
    private String getCrashFileNameByIndex(int index){
        if (index == 0) {
            return CRASH_FILE_BASE_NAME + CRASH_FILE_EXT;
        } else {
            return CRASH_FILE_BASE_NAME + '_'  + index + CRASH_FILE_EXT;
        }
    }

}
