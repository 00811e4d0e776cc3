package de.fenrevia.funke_newsapp.content;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The requests the backend stand-in answered, read from the JDK HTTP server's own log of replies
 * ("GET /hao/ressort/ HTTP/1.1 [200 OK] ()").
 */
final class BackendLog extends Handler {

    /**
     * The JDK HTTP server logs under this name; a handler added here sees its records.
     */
    private static final Logger SERVER_LOG = Logger.getLogger("com.sun.net.httpserver");

    /**
     * Server threads add while the test thread reads, so the list must allow both at once.
     */
    private final List<String> replies = new CopyOnWriteArrayList<>();

    private BackendLog() {
    }

    /** Starts recording the server's replies. */
    static BackendLog record() {
        BackendLog log = new BackendLog();
        // Handler and logger both pass every level; records filtered out by either never reach
        // publish.
        log.setLevel(Level.ALL);
        SERVER_LOG.setLevel(Level.ALL);
        SERVER_LOG.addHandler(log);
        return log;
    }

    /** How many answered requests began with this method and path, e.g. "GET /hao/ressort/ ". */
    List<String> replies() {
        // The same list the handler fills, growing as the server answers.
        return replies;
    }

    long count(String requestStart) {
        return replies.stream().filter(reply -> reply.startsWith(requestStart)).count();
    }

    @Override
    public void publish(LogRecord record) {
        String message = record.getMessage();
        // Only reply lines are kept; the server's other log messages are dropped.
        if (message != null && message.contains(" HTTP/1.1 [")) {
            replies.add(message);
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
        // Without this the handler keeps recording in later tests in the same JVM; the logger's
        // level stays at ALL.
        SERVER_LOG.removeHandler(this);
    }
}
