package kd.tsc.tstpm.formplugin.web;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import host.Runner;
import kd.bos.mvc.base.BaseView;

/** A runner whose output the job tests read, as the host joins the plugins. */
public abstract class RunnerSession {
    protected final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    protected final Runner runner = new Runner(new PrintStream(bytes, true, StandardCharsets.UTF_8));

    /** Runs commands; returns what the runner printed and what the pages showed meanwhile. */
    protected String run(String... commands) {
        bytes.reset();
        int logged = BaseView.LOG.size();
        for (String c : commands) {
            runner.execute(c);
        }
        return bytes.toString(StandardCharsets.UTF_8) + String.join("\n", BaseView.LOG.subList(logged, BaseView.LOG.size()));
    }

    /** Runs a data command; returns the id it printed. */
    protected long data(String command) {
        bytes.reset();
        runner.execute(command);
        String out = bytes.toString(StandardCharsets.UTF_8).trim();
        return Long.parseLong(out.substring(out.lastIndexOf(' ') + 1));
    }
}
