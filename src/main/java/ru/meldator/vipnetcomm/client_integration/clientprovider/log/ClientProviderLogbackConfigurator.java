/*
 * Sets up a single Logback file logger that is shared by every logger of the client provider.
 * initAppender must run first: it creates the log directory and base file, then builds an encoder,
 * a size-triggered rolling file appender and an asynchronous wrapper, and keeps the result in a
 * static field. getLogger then attaches that one appender to each named logger it returns. When
 * the file passes its size limit, the nested rolling policy shifts the numbered files up by one
 * and keeps at most three files.
 */
package ru.meldator.vipnetcomm.client_integration.clientprovider.log;

import android.content.Context;

import ch.qos.logback.classic.AsyncAppender;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.RolloverFailure;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;

import com.annimon.stream.Stream;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Конфигуратор LogBack.
 */
public class ClientProviderLogbackConfigurator {

    /** максимальный размер файла лога 10 мегабайт */
    private static final String LOG_FILE_SIZE_MAX = "10MB";
    /** всего 3 файла */
    private static final int LOG_FILES_MAX_COUNT = 3;
    /** базовое имя файла лога*/
    private static final String LOG_FILE_BASE_NAME = "Client_provider";
    /** расширение файла лога */
    private static final String LOG_FILE_EXT = ".log";
    /**  папка, где лежат логи */
    private static final String LOG_DIR_NAME = "Logger";
    /**  паттерн имени файла лога */
    private static final Pattern LOG_FILE_NAME_PATTERN = Pattern.compile(LOG_FILE_BASE_NAME + "(_\\d+|)" + LOG_FILE_EXT);

    /**
     * Единственный аппендер для всех логгеров. Пишут все в один файл.
     */
    private static Appender<ILoggingEvent> appender;

    /**
     * Turning additivity off keeps events away from the root logger's appenders, so they are
     * written only to the shared file appender. If initAppender has not run yet, the appender
     * field is still null when it is attached here.
     */
    public static Logger getLogger(String name) {
        ch.qos.logback.classic.Logger logger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(name);
        logger.setAdditive(false);
        logger.addAppender(appender);
        return logger;
    }

    /**
     * Only the first call builds the appender; later calls keep the existing one, even if they
     * pass a different context.
     */
    public static void initAppender(Context context, LoggerContext loggerContext) throws IOException {
        if (appender == null) {
            appender = createFileAppender(context, loggerContext);
        }
    }

    /**
     * Wiring order matters: the encoder and the triggering policy are started before the file
     * appender starts, and the AsyncAppender is started last, after its delegate is attached.
     */
    private static Appender<ILoggingEvent> createFileAppender(Context context, LoggerContext loggerContext) throws IOException {
        File logFile = createLogFileIfNeeded(context);

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(loggerContext);

        // The %F:%L:%M caller fields need caller data, which is why the async wrapper below sets
        // includeCallerData.
        encoder.setPattern("%date{yyyy-MM-dd HH:mm:ss.SSS Z} [%thread] %-5level %logger{35} [%F:%L:%M] - %msg%n");
        encoder.start();

        RollingFileAppender<ILoggingEvent> fileAppender = new RollingFileAppender<>();
        fileAppender.setContext(loggerContext);
        fileAppender.setName("CLIENT_PROVIDER");
        fileAppender.setFile(logFile.getAbsolutePath());
        fileAppender.setEncoder(encoder);

        SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<>();
        triggeringPolicy.setContext(loggerContext);
        triggeringPolicy.setMaxFileSize(LOG_FILE_SIZE_MAX);
        triggeringPolicy.start();
        // The rolling policy gets the base file's parent directory, so rollover renames files
        // inside the same folder that getLogDir created.
        LogbackRollingPolicy rollingPolicy = new LogbackRollingPolicy(logFile.getParentFile());
        rollingPolicy.setContext(loggerContext);
        rollingPolicy.setParent(fileAppender);
        // Gives a window of 2 (3 - 1). The overriding rollover below computes its own limit from
        // LOG_FILES_MAX_COUNT, not from this value.
        rollingPolicy.setMaxIndex(LOG_FILES_MAX_COUNT - 1);
        fileAppender.setTriggeringPolicy(triggeringPolicy);
        fileAppender.setRollingPolicy(rollingPolicy);

        fileAppender.start();

        AsyncAppender asyncAppender = new AsyncAppender();
        asyncAppender.setContext(loggerContext);
        asyncAppender.setName("ASYNC");
        // The caller data must be captured on the logging thread before the event is queued;
        // otherwise the file, line and method fields cannot be filled in.
        asyncAppender.setIncludeCallerData(true);
        // A threshold of 0 makes the queue of 256 events block when it is full instead of dropping
        // lower-level events.
        asyncAppender.setDiscardingThreshold(0);
        asyncAppender.setQueueSize(256);
        asyncAppender.addAppender(fileAppender);

        asyncAppender.start();

        return asyncAppender;
    }

    /**
     * Creating the empty base file up front guarantees that the path given to the appender exists
     * and that its parent is the log directory.
     */
    private static File createLogFileIfNeeded(Context context) throws IOException {
        File logDir = getLogDir(context);

        File logFile = new File(logDir, LOG_FILE_BASE_NAME + LOG_FILE_EXT);

        if (!logFile.exists())
            logFile.createNewFile();

        return logFile;
    }

    /**
     * Resolves to <filesDir>/VipNetComm/Logger and throws IOException when mkdirs fails on a
     * directory that does not exist yet.
     */
    public static File getLogDir(Context context) throws IOException {
        String logDirPath = context.getFilesDir().getAbsolutePath() + "/VipNetComm/" + LOG_DIR_NAME;
        File logDir = new File(logDirPath);
        if (!logDir.exists()) {
            boolean createSuccessed = logDir.mkdirs();
            if (!createSuccessed) {
                throw new IOException("Fail to make directory : " + logDir.getAbsolutePath());
            }
        }
        return logDir;
    }

    /**
     * Matches Client_provider.log and Client_provider_<digits>.log only. File.listFiles returns
     * null if logDir cannot be listed as a directory.
     */
    public static File[] getLogFiles(File logDir) {
        return logDir.listFiles((dir, name) -> LOG_FILE_NAME_PATTERN.matcher(name).matches());
    }

    /**
     * Ротация файла лога. Перекладывание файла и удаление старого происходит
     * здесь.
     */
    private static class LogbackRollingPolicy extends FixedWindowRollingPolicy {

        private File logDir;

        /**
         * Keeps the directory so rollover can list the sibling log files itself, without relying
         * on a file name pattern.
         */
        LogbackRollingPolicy(File logDir) {
            this.logDir = logDir;
        }

        /**
         * Replaces the fixed-window renaming with a custom one. The files are sorted by their
         * parsed index, with the base file at 0.
         */
        @Override
        public void rollover() throws RolloverFailure {
            List<File> sortedList = Stream.of(getLogFiles(logDir))
                    .sorted((file1, file2) -> Integer.compare(getLogFileIndex(file1), getLogFileIndex(file2)))
                    .toList();
            // First, the highest-indexed files are deleted until only 2 remain. Any exception
            // during cleanup or renaming is caught and dropped, so this method does not throw.
            try {
                //убираем лишнее, если вдруг
                while (sortedList.size() > LOG_FILES_MAX_COUNT - 1) {
                    int lastFileIndex = sortedList.size() - 1;
                    File file = sortedList.get(lastFileIndex);
                    file.delete();
                    sortedList.remove(lastFileIndex);
                }
                //переименовываем
                for (int logFileIndex = sortedList.size() - 1; logFileIndex >= 0; logFileIndex--) {
                    File file = sortedList.get(logFileIndex);
                    // The rename runs from the highest position down, so no file overwrites
                    // another, and each file takes its list position plus one. Example: with base,
                    // _1 and _2 present, _2 is deleted, then _1 becomes _2 and the base file
                    // becomes _1. Gaps collapse: with base and _5, _5 becomes _2 and base becomes
                    // _1.
                    File newFile = new File(file.getParent(), getLogFileNameByIndex(logFileIndex + 1));
                    file.renameTo(newFile);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Input comes from getLogFiles, so the name always matches the pattern and the parse below
         * gets digits only.
         */
        private int getLogFileIndex(File logFile) {
            String fileName = logFile.getName();
            int extIndex = fileName.indexOf(LOG_FILE_EXT);
            // The extension directly after the 15-character base name marks the unnumbered base
            // file.
            if (LOG_FILE_BASE_NAME.length() == extIndex) {
                return 0;
            } else {
                // For "Client_provider_2.log" the extension starts at 17, so substring(16, 17)
                // gives "2".
                return Integer.parseInt(fileName.substring(LOG_FILE_BASE_NAME.length() + 1, extIndex));
            }
        }

        /**
         * This is the inverse of getLogFileIndex: index 0 maps to the base name, and any other
         * index n maps to Client_provider_n.log.
         */
        private String getLogFileNameByIndex(int index) {
            if (index == 0) {
                return LOG_FILE_BASE_NAME + LOG_FILE_EXT;
            } else {
                return LOG_FILE_BASE_NAME + "_" + index + LOG_FILE_EXT;
            }
        }
    }
}
