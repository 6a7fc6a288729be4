/*
 * Runs lists of hex-encoded APDU commands over a secure-element channel obtained from
 * OmaNfcService and reports the outcome as a TaskResult. executeApdu and executeApduKeep both
 * delegate to handler, which builds a response Content, obtains a channel for the instance id,
 * sends each command in order and records each response; executeApdu then closes the channel,
 * while executeApduKeep leaves it open. fetchChannel only obtains the channel and hands it back
 * when the open response ends in status 9000. Both fetchChannel and handler release the whole
 * service when their final code is 400903 or 400925.
 */
package com.elterix.apdu.oma;

import android.content.Context;

import com.elterix.apdu.IApdu;
import com.elterix.apdu.bean.Content;
import com.elterix.apdu.internal.INfcChannel;
import com.elterix.apdu.oma.fundation.NfcObject;
import com.elterix.apdu.oma.fundation.OmaNfcService;
import com.elterix.apdu.service.SnowballNfcException;
import com.elterix.apdu.util.Utils;
import com.elterix.common.bean.Command;
import com.elterix.common.bean.TaskResult;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.elterix.common.util.ByteHelperUtil;
import com.elterix.common.util.ObjectUtil;
import com.elterix.common.util.ValueUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class OmaApdu implements IApdu {

    private String TAG = "OmaApdu";

    /**
     * fetchChannel and handler set its Context on every call, so the service keeps whichever
     * context was passed last.
     */
    private OmaNfcService omaNfcService;

    public OmaApdu() {
        omaNfcService = new OmaNfcService();
    }

    @Override
    public TaskResult<Content> executeApdu(Context context, Content param) {
        TaskResult<Content> taskResult = handler(context, param);
        // Closing still happens on failure, because handler catches its own exceptions and always
        // returns a result.
        closeChannel(param);
        return taskResult;
    }

    @Override
    public TaskResult<INfcChannel> fetchChannel(Context context, Content content) {
        omaNfcService.setContext(context);

        TaskResult<INfcChannel> taskResult = new TaskResult<>();

        try {

            NfcObject nfcObject = omaNfcService.pullNfcChannel(content.getInstance_id(),
                    content.getChannelType(), content.getMediaType());
            if (nfcObject != null) {
                byte[] res = nfcObject.getResponse();
                String temp = ByteHelperUtil.toHexString(res);
                // The response must end in the 9000 status word; any other ending becomes the
                // message with code 499999, and no channel is handed out.
                if (temp.endsWith("9000")) {
                    taskResult.setData(nfcObject.getNfcChannel());
                    taskResult.setResult_code("0");
                    taskResult.setResult_msg(" fetchChannel successfully ");
                } else {
                    LogUtil.loge(TAG, " fetchChannel failed, aid:" + content.getInstance_id() + ", res:" + temp);
                    taskResult.setResult_code("499999");
                    taskResult.setResult_msg(temp);
                }
            }
        } catch (SnowballNfcException e) {
            e.printStackTrace();
            // The exception message and base code 400954 go to Utils.convertDetailErrorCodeForSe,
            // and its numeric result becomes the string code tested below.
            taskResult.setResult_code(Utils.convertDetailErrorCodeForSe(400954,
                    e.getMessage()) + "");
            taskResult.setResult_msg("fetch channle failure " + e.getMessage());
        }

        // These checks sit after the try block so a code produced on the exception path can also
        // trigger release.
        if (taskResult.getResult_code().equals("400903")) {
            release();
            LogUtil.loge(TAG, " because basic channel in use,shutdown seservice ");
        }

        if (taskResult.getResult_code().equals("400925")) {
            release();
            LogUtil.loge(TAG, " because service not connected to system,shutdown seservice ");
        }
        return taskResult;
    }

    @Override
    public void closeChannel(Content content) {
        if (omaNfcService != null) {
            omaNfcService.closeChannel(content);
        } else {
            LogUtil.loge(TAG, " closeChannel return when omaNfcService is null");
        }
    }

    @Override
    public void release() {
        // Releases the whole service, not one channel; fetchChannel and handler call this for
        // codes 400903 and 400925.
        omaNfcService.releaseNfc();
    }

    @Override
    public void SetDevice(String name) {

    }

    @Override
    public void closeChannlAll() {
        omaNfcService.closeChannelAll();
    }

    @Override
    public TaskResult<Content> executeApduKeep(Context context, Content param) {
        // Unlike executeApdu, this leaves the channel open for further commands, so closing is
        // left to closeChannel or closeChannlAll.
        TaskResult<Content> taskResult = handler(context, param);
        return taskResult;
    }

    private TaskResult<Content> handler(Context context, Content apduParam) {
        omaNfcService.setContext(context);

        String defaultCodeString = " handler ";
        TaskResult<Content> data = new TaskResult<Content>();
        // The result starts as success and is overwritten only by the first failing command, a
        // missing instance id or an exception.
        data.setResult_code("0");// success
        data.setResult_msg("success");

        try {
            Content apdu = new Content();
            data.setData(apdu);
            LogUtil.log(TAG, defaultCodeString + " start  ");
            if (apduParam != null && !ValueUtil.isEmpty(apduParam.getInstance_id())) {
                // command_list is passed as an extra argument here, and the commands are rebuilt
                // as new Command objects below, so setResult later changes those new objects
                // rather than the request's Command instances.
                ObjectUtil.updateAllValueOfBean(apdu, apduParam, "command_list");

                List<Command> apduCommandList = new ArrayList<>();
                if (apduParam.getCommands() != null && apduParam.getCommands().size() > 0) {
                    for (Command ac : apduParam.getCommands()) {
                        Command apduTarget = new Command();
                        ObjectUtil.updateAllValueOfBean(apduTarget, ac);
                        apduCommandList.add(apduTarget);
                    }
                }
                apdu.setCommands(apduCommandList);

                NfcObject nfcObject = omaNfcService.pullNfcChannel(apduParam.getInstance_id(),
                        apduParam.getChannelType(), apduParam.getMediaType());

                byte[] res = nfcObject.getResponse();
                String temp = ByteHelperUtil.toHexString(res);
                // Keeps the last four hex digits of the open response, the status word; a response
                // ending in 9000 gives channel_status 9000.
                apdu.setChannel_status(temp.substring(temp.length() - 4));

                LogUtil.log(TAG, " apdu-execute:aid=" + apduParam.getInstance_id());
                List<Command> apduCommandList_result = apdu.getCommands();

                // Commands run strictly in list order; the first failed check or exception breaks
                // out, so later commands are never transmitted.
                for (Command apduCommand : apduCommandList_result) {
                    String progress = "";
                    if (apduCommand.getProgress() != null) {
                        progress += apduCommand.getProgress();
                    }

                    // A non-empty progress label is written to both request and response, so
                    // either shows the step that ran last.
                    if (!ValueUtil.isEmpty(progress)) {
                        apduParam.setProgress_current(progress);
                        apdu.setProgress_current(progress);
                    }
                    LogUtil.log(TAG, defaultCodeString + " apdu-execute:progress="
                            + apduCommand.getProgress());
                    LogUtil.log(TAG, defaultCodeString + " apdu-execute:command="
                            + apduCommand.getCommand());
                    try {
                        long start = System.currentTimeMillis();
                        String command = apduCommand.getCommand();

                        byte[] ad = ByteHelperUtil.hexStringToByteArray(command);
                        LogUtil.log(TAG, defaultCodeString + " apdu-execute:ad:" + ad + "," + ad.length);
                        LogUtil.log(TAG, defaultCodeString + " apdu-execute:nfcchannel:"
                                + nfcObject.getNfcChannel());
                        // Every command uses the same channel; its hex response is stored on the
                        // command before any check, so a failing command still carries its
                        // response.
                        byte[] response = nfcObject.getNfcChannel().transmit(ad);
                        temp = ByteHelperUtil.toHexString(response);
                        apduCommand.setResult(temp);
                        LogUtil.log(TAG, " apdu-execute:response=" + temp + ",costtime:"
                                + (System.currentTimeMillis() - start) + " ms ");
                        String checktype = apduCommand.getChecker();
                        if (!ValueUtil.isEmpty(checktype)) {
                            LogUtil.log(TAG, " need use regex judge ");
                            // Pattern.matches requires the whole response to match: checker 9000
                            // rejects 6F009000, while .*9000 accepts it.
                            boolean matchflag = Pattern.matches(checktype, temp);
                            if (matchflag) {
                                LogUtil.log(TAG, " apdu-response match regex successfully "
                                        + checktype);
                            } else {
                                LogUtil.loge(TAG, " apdu-response match regex failure " + checktype);
                                data.setResult_msg(temp + ",response error");
                                data.setResult_code("400902");// failure
                                break;
                            }
                        } else {
                            // Without a checker, the response must end in 9000, except for the
                            // command FFFFFFFFFF, whose response is accepted unchecked.
                            if (!apduCommand.getCommand().equals("FFFFFFFFFF")) {
                                LogUtil.log(TAG, " no need use regex judge ");
                                if (!temp.endsWith("9000")) {
                                    LogUtil.loge(TAG, " no need use regex judge but res:"
                                            + temp);
                                    data.setResult_msg(temp + ",response error");
                                    data.setResult_code("400902");// failure
                                    break;
                                } else {
                                    LogUtil.log(TAG, " no need use regex judge and res:" + temp);
                                }
                            } else {
                                LogUtil.log(TAG, " no need judge,uid no response sw ");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.loge(TAG, " apdu-execute exception " + e.getMessage());
                        data.setResult_msg(e.getMessage());
                        data.setResult_code("499999");
                        break;
                    }
                }

            } else {
                // A null request or empty instance id fails with 499999 before any channel is
                // requested.
                LogUtil.loge(TAG, " no need to " + defaultCodeString + " param is null  ");
                data.setResult_code("499999");
                data.setResult_msg("异常错误");
            }
            LogUtil.log(TAG, " executeApduCommon end  ");
        } catch (Exception e) {
            e.printStackTrace();
            data.setResult_code(Utils.convertDetailErrorCodeForSe(
                    499999, e.getMessage()) + "");
            data.setResult_msg(e.getMessage());
        }

        // Runs after both catch blocks, so codes mapped on the exception path also release the
        // service.
        if (data.getResult_code().equals("400903")) {
            // 400903 因为基本通道占用，代表正在操作其它流程(指令)，则需先断开SE设备：
            release();
            LogUtil.loge(TAG, " because basic channel in use,shutdown seservice ");
        }

        if (data.getResult_code().equals("400925")) {
            // 400925 因为SE设备未连接系统，需要断开SE设备
            release();
            LogUtil.loge(TAG, " because service not connected to system,shutdown seservice ");
        }
        return data;
    }
}
