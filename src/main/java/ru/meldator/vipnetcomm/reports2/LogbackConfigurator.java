/*
 * Sets up logback for the app. configure resets the logger context, attaches two appenders to the
 * root logger, and lets the client-provider configurator add its own appender. The first is an
 * asynchronous, size-rolled file appender and the second writes to logcat. Log files live in
 * <files dir>/VipNetComm/Logger as Log-report.log plus at most two older files, Log-report_1.log
 * and Log-report_2.log. The nested rolling policy replaces logback's file-name-pattern rolling
 * with the same renaming scheme that CustomReportSender uses for crash files. getLogDir and
 * getLogFiles expose that directory and pattern within the package.
 */
package ru.meldator.vipnetcomm.reports2;

import android.content.Context;

import ch.qos.logback.classic.AsyncAppender;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.RolloverFailure;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.StatusPrinter;

import com.annimon.stream.Stream;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.client_integration.clientprovider.log.ClientProviderLogbackConfigurator;

public class LogbackConfigurator {

    private static final Logger L = LoggerFactory.getLogger(LogbackConfigurator.class.getSimpleName());

    private static final String LOG_DIR_NAME = "Logger";
    private static final String LOG_FILE_BASE_NAME = "Log-report";
    private static final String LOG_FILE_EXT = ".log";
    private static final int LOG_FILES_MAX_COUNT = 3;
    private static final Pattern LOG_FILE_NAME_PATTERN = Pattern.compile(String.format("%s(_\\d+|)%s", LOG_FILE_BASE_NAME, LOG_FILE_EXT));
    /**
     * Parsed by SizeBasedTriggeringPolicy; the active file rolls once it grows past this size.
     */
    private static final String LOG_FILE_SIZE_MAX = "10MB";

    public static void configure(final Context context) {

        // настраиваем логгинг
        final LoggerContext sContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // reset() drops appenders and settings from any earlier configuration, so calling
        // configure again does not duplicate output.
        sContext.reset();
        Appender<ILoggingEvent> appender;
        ch.qos.logback.classic.Logger sRootLogger = (ch.qos.logback.classic.Logger)
                LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        // Each file appender is set up in its own try, so a failure in one is logged and the
        // other, plus the logcat appender, are still attached.
        try {
            appender = createFileAppender(context, sContext);
            sRootLogger.addAppender(appender);
        } catch (Exception e) {
            L.error("Error on configure file appender", e);
        }
        try {
            ClientProviderLogbackConfigurator.initAppender(context, sContext);
        } catch (Exception e) {
            L.error("Error on configure file appender", e);
        }
        appender = createLogcatAppender(sContext);
        sRootLogger.addAppender(appender);
        // Writes logback's internal status list to standard output, surfacing problems from the
        // configuration steps above.
        StatusPrinter.print(sContext);
    }

    /**
     * Возвращает папку с логами.
     */
    static File getLogDir(Context context) throws IOException {
        String path = PathProvider.getBaseDirPath(context) + "/" + LOG_DIR_NAME;
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Fail to make directory : " + dir.getAbsolutePath());
        }
        return dir;
    }

    /**
     * Возвращает файлы лога.
     */
    static File[] getLogFiles(File logDir) {
        return logDir.listFiles((dir, name) -> LOG_FILE_NAME_PATTERN.matcher(name).matches());
    }

    /**
     * Создает logback appender для вывода в logcat.
     */
    private static Appender<ILoggingEvent> createLogcatAppender(LoggerContext context) {
        PatternLayoutEncoder logcatEncoder = new PatternLayoutEncoder();
        logcatEncoder.setContext(context);
        // Keeps only thread and message; LogcatAppender passes the event level to logcat itself.
        logcatEncoder.setPattern("[%thread] %msg%n");
        logcatEncoder.start();

        LogcatAppender logcatAppender = new LogcatAppender();
        logcatAppender.setContext(context);
        logcatAppender.setEncoder(logcatEncoder);
        logcatAppender.start();
        return logcatAppender;
    }

    /**
     * Создает logback appender для вывода в лог файл.
     */
    private static Appender<ILoggingEvent> createFileAppender(Context context, LoggerContext loggerContext) throws IOException {
        // Ensures the directory and the active file exist before the appender opens the file.
        File logFile = createLogFileIfNeeded(context);

        PatternLayoutEncoder logcatEncoder = new PatternLayoutEncoder();
        logcatEncoder.setContext(loggerContext);
        // %F:%L:%M print the source file, line and method taken from caller data, which is why the
        // async wrapper below must include that data.
        logcatEncoder.setPattern("%date{yyyy-MM-dd HH:mm:ss.SSS Z} [%thread] %-5level %logger{35} [%F:%L:%M] - %msg%n");
        logcatEncoder.start();

        RollingFileAppender<ILoggingEvent> rfAppender = new RollingFileAppender<>();
        rfAppender.setContext(loggerContext);
        rfAppender.setName("FILE");
        rfAppender.setFile(logFile.getAbsolutePath());
        rfAppender.setEncoder(logcatEncoder);

        // The triggering policy is started here, and rfAppender.start() comes only after both
        // policies are attached.
        SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<>();
        triggeringPolicy.setMaxFileSize(LOG_FILE_SIZE_MAX);
        triggeringPolicy.setContext(loggerContext);
        triggeringPolicy.start();

        // Receives the directory so its rollover can list and rename the sibling files itself
        // instead of relying on a file name pattern.
        LogbackRollingPolicy rollingPolicy = new LogbackRollingPolicy(logFile.getParentFile());
        rollingPolicy.setParent(rfAppender);
        // A maximum index of 2 plus the active file makes three files, matching
        // LOG_FILES_MAX_COUNT.
        rollingPolicy.setMaxIndex(LOG_FILES_MAX_COUNT - 1);

        rfAppender.setTriggeringPolicy(triggeringPolicy);
        rfAppender.setRollingPolicy(rollingPolicy);
        rfAppender.start();

        AsyncAppender asyncAppender = new AsyncAppender();
        asyncAppender.setContext(loggerContext);
        asyncAppender.setName("ASYNC");
        // Caller data is captured on the logging thread. Without it, file, line and method print
        // as '?' once the async worker writes the events.
        asyncAppender.setIncludeCallerData(true);
        // A threshold of 0 turns off level-based discarding, so TRACE, DEBUG and INFO events are
        // kept and callers block when the queue is full.
        asyncAppender.setDiscardingThreshold(0);
        // Up to 256 events can be queued before callers have to wait.
        asyncAppender.setQueueSize(256);
        asyncAppender.addAppender(rfAppender);

        asyncAppender.start();
        return asyncAppender;
    }

    /**
     * Возвращает файл лога.
     */
    private static File createLogFileIfNeeded(Context context) throws IOException {
        File logsDir = getLogDir(context);
        File logRepFile = new File(logsDir, LOG_FILE_BASE_NAME + LOG_FILE_EXT);
        if (!logRepFile.exists()) {
            logRepFile.createNewFile();
        }
        return logRepFile;
    }

    /**
     * Расширяет стандартную политику ротации fixed rolling.
     * Крайнему файлу {@link #LOG_FILE_BASE_NAME}{@link #LOG_FILE_EXT}
     * дается индекс {@link #LOG_FILE_BASE_NAME}_1{@link #LOG_FILE_EXT}, а не 1{@link #LOG_FILE_EXT}
     */
    private static class LogbackRollingPolicy extends FixedWindowRollingPolicy {

        /**
         * Directory whose Log-report files rollover lists, sorts and renames.
         */
        private File logDir;

        LogbackRollingPolicy(File logDir) {
            this.logDir = logDir;
        }

        @Override
        public void rollover() throws RolloverFailure {
            L.debug("rollover");

            // Sorting by numeric index puts Log-report.log first and the highest-index file last.
            List<File> logFileList = Stream.of(getLogFiles(logDir))
                    .sorted((o1, o2) -> Integer.compare(getLogFileIndex(o1), getLogFileIndex(o2)))
                    .toList();

            // Exceptions are logged rather than rethrown as RolloverFailure.
            try {
                // Keeps at most two existing files, one fewer than the maximum, leaving room for a
                // new Log-report.log.
                while (logFileList.size() > LOG_FILES_MAX_COUNT - 1) {
                    File removedFile = logFileList.get(logFileList.size() - 1);
                    removedFile.delete();
                    logFileList.remove(logFileList.size() - 1);
                }

                // Renames from the highest index down so each target name is free first. For
                // example, Log-report.log and Log-report_1.log become _1 and _2.
                for (int i = logFileList.size() - 1; i >= 0; i--) {
                    File current = logFileList.get(i);
                    current.renameTo(new File(current.getParent(), getLogFileNameByIndex(i + 1)));
                }

            } catch (Exception ex) {
                L.error(ex.getMessage(), ex);
            }

        }

        private int getLogFileIndex(File logFile) {
            String filename = logFile.getName();
            int indexOfExt = filename.indexOf(LOG_FILE_EXT);

            // For Log-report_1.log the base length is 10 and the extension starts at 12, so
            // substring(11, 12) gives 1. Log-report.log has its extension at 10 and gives 0.
            if (LOG_FILE_BASE_NAME.length() == indexOfExt) {
                return 0;
            } else {
                return Integer.parseInt(filename.substring(LOG_FILE_BASE_NAME.length() + 1, indexOfExt));
            }
        }

        /**
         * Maps index 0 to the active file name and other indexes to the _N form used by rollover.
         */
        private String getLogFileNameByIndex(int index){
            if (index == 0) {
                return LOG_FILE_BASE_NAME + LOG_FILE_EXT;
            } else {
                return LOG_FILE_BASE_NAME + '_'  + index + LOG_FILE_EXT;
            }
        }

    }

}
