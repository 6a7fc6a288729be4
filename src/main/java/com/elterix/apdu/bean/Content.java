/*
 * Carries one APDU job between the tasks, the TSM's scripts and the secure element: the target
 * applet, its channel and media, and the command list. BusinessCardQuery.run reads each command's
 * response back from this list in the result that IApdu.executeApdu returns.
 */
package com.elterix.apdu.bean;

import com.elterix.common.bean.Command;

import java.util.List;

/**
 * An APDU job: the applet (AID hex, or "cplc" for the card manager), the channel type (0 basic,
 * 1 logical), the media (0 eSE, 1 SD, 2 SIM) and the commands in order.
 */
public class Content {
    private String instance_id;
    private int channelType;
    private int mediaType;
    private List<Command> command_list;
    private String channel_status;
    private String progress_current;

    public Content() {
    }

    /**
     * Leaves channelType and mediaType at 0, so a job built this way runs on the basic channel of
     * the eSE.
     */
    public Content(String instance_id, List<Command> command_list) {
        this.instance_id = instance_id;
        this.command_list = command_list;
    }

    public String getInstance_id() {
        return instance_id;
    }

    public int getChannelType() {
        return channelType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public List<Command> getCommands() {
        return command_list;
    }

    public void setCommands(List<Command> command_list) {
        this.command_list = command_list;
    }

    public void setChannel_status(String channel_status) {
        this.channel_status = channel_status;
    }

    public void setProgress_current(String progress_current) {
        this.progress_current = progress_current;
    }
}
