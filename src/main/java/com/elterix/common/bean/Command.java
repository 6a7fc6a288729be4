package com.elterix.common.bean;

/**
 * One command APDU of a job: the command hex, an optional regex the whole response hex must
 * match (without one the response must end in 9000), the progress it reports, and the response.
 */
public class Command {
    private String command;
    private String checker;
    private String progress;
    private String result;

    public Command() {
    }

    public Command(String command, String checker) {
        this.command = command;
        this.checker = checker;
    }

    public String getCommand() {
        return command;
    }

    public String getChecker() {
        return checker;
    }

    public String getProgress() {
        return progress;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
