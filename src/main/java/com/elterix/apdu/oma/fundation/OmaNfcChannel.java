/*
 * Wraps one Open Mobile API channel to a secure element applet behind INfcChannel: the constructor
 * turns instance_id into the AID to select, openChannel opens a basic or logical channel with it,
 * and transmit and closeChannel then use that same channel. Every method branches on channelType
 * the same way, so openChannel must succeed before transmit has a channel to send on. A
 * channelType other than 0 or 1 is only logged, and openChannel and transmit then return null.
 */
package com.elterix.apdu.oma.fundation;

import com.elterix.apdu.bean.SeConstants;
import com.elterix.apdu.internal.INfcChannel;
import com.elterix.apdu.service.SnowballNfcException;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.elterix.common.util.ByteHelperUtil;
import com.elterix.common.util.ValueUtil;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Session;

public class OmaNfcChannel implements INfcChannel {
    private String TAG = "OmaNfcChannel";

    private Channel basicChannel;
    private Channel logicChannel;
    // 0: basic channel, 1: logical channel
    private int channelType;
    private String instance_id;
    /**
     * True only when instance_id is exactly "cplc"; it turns on the second-AID retry in
     * openChannel.
     */
    private boolean isCplc;
    /**
     * AID passed to openBasicChannel or openLogicalChannel; openChannel may replace it for the
     * "cplc" case.
     */
    private byte[] aid;
    private Session session;
    private int mediaType;

    public OmaNfcChannel(String instance_id, int channelType, int channelMediaType, Session session) {
        this.instance_id = instance_id;
        this.channelType = channelType;
        this.session = session;
        this.mediaType = channelMediaType;
        prepareProcessAid();
    }

    /**
     * Runs once from the constructor. The literal "cplc" maps to the fixed
     * SeConstants.AID_BYTE_65T, and every other instance_id goes to hexStringToByteArray, so
     * callers must pass the AID as a hex string.
     */
    private void prepareProcessAid() {
        LogUtil.log(TAG, "prepareProcessAid start ");
        if (!ValueUtil.isEmpty(instance_id) && instance_id.equals("cplc")) {
            isCplc = true;
            aid = SeConstants.AID_BYTE_65T;
        } else {
            aid = ByteHelperUtil.hexStringToByteArray(instance_id);
        }
        LogUtil.log(TAG, "prepareProcessAid end ,instance_id=" + instance_id + ",access instance_id:" + ByteHelperUtil.toHexString(aid));
    }


    @Override
    public byte[] openChannel() throws SnowballNfcException {
        byte[] response = null;
        LogUtil.log(TAG, " openChannel start,channelType= " + channelType + ",instance_id=" + instance_id + ",access aid:" + ByteHelperUtil.toHexString(aid));
        if (channelType == 0) {
            // Only the "cplc" path retries, with AID_BYTE_65O. The swap overwrites aid, so
            // later opens on this object start from the second AID.
            if (isCplc) {
                try {
                    basicChannel = session.openBasicChannel(aid);
                    LogUtil.log(TAG, " session.openBasicChannel");
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.loge(TAG, " fetch cplc for instance_id:" + ByteHelperUtil.toHexString(aid) + " exception " + e.getMessage());
                    aid = SeConstants.AID_BYTE_65O;
                    LogUtil.log(TAG, " fetch cplc for another instance_id:" + ByteHelperUtil.toHexString(aid));
                    try {
                        basicChannel = session.openBasicChannel(aid);
                    } catch (Exception e1) {
                        throw new SnowballNfcException(e1);
                    }
                }
            } else {
                try {
                    basicChannel = session.openBasicChannel(aid);
                } catch (Exception e) {
                    throw new SnowballNfcException(e);
                }
            }
            // This is the response from whichever AID finally opened, the first or the fallback
            // one.
            response = basicChannel.getSelectResponse();
            LogUtil.log(TAG, " basic openChannel successfully ,channelType= " + channelType + ",instance_id=" + instance_id + ",access aid:" + ByteHelperUtil.toHexString(aid) + " response:" + ByteHelperUtil.toHexString(response));
        } else if (channelType == 1) {
            try {
                logicChannel = session.openLogicalChannel(aid);
            } catch (Exception e) {
                throw new SnowballNfcException(e);
            }
            response = logicChannel.getSelectResponse();
            LogUtil.log(TAG, " logic openChannel successfully ,channelType= " + channelType + ",instance_id=" + instance_id + ",access aid:" + ByteHelperUtil.toHexString(aid) + " response:" + ByteHelperUtil.toHexString(response));
        } else {
            LogUtil.loge(TAG, "openChannel channelType:" + channelType + " NOT handled");
        }
        LogUtil.log(TAG, " openChannel end ");
        return response;
    }


    @Override
    public byte[] transmit(byte[] command) throws SnowballNfcException {
        byte[] response = null;
        LogUtil.log(TAG, " transmit start " + basicChannel);
        try {
            if (channelType == 0) {
                response = basicChannel.transmit(command);
                LogUtil.log(TAG, " basic transmit successfully response:" + ByteHelperUtil.toHexString(response) + ",command:" + ByteHelperUtil.toHexString(command));
            } else if (channelType == 1) {
                response = logicChannel.transmit(command);
                LogUtil.log(TAG, " logic transmit successfully response:" + ByteHelperUtil.toHexString(response) + ",command:" + ByteHelperUtil.toHexString(command));
            } else {
                LogUtil.loge(TAG, "transmit channelType:" + channelType + " NOT handled");
            }
        } catch (Exception e) {
            throw new SnowballNfcException(e);
        }

        return response;
    }


    @Override
    public void closeChannel() throws SnowballNfcException {
        try {
            if (channelType == 0) {
                try {
                    basicChannel.close();
                    basicChannel = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.log(TAG, " basic channel close exception  " + e.getMessage());
                }
            } else if (channelType == 1) {
                try {
                    logicChannel.close();
                    logicChannel = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.log(TAG, " logic channel close exception  " + e.getMessage());
                }
            } else {
                LogUtil.loge(TAG, "closeChannel channelType:" + channelType + " NOT handled");
            }
            // Only this object's reference is dropped; the Session itself stays open, because
            // OmaNfcService caches it per media type and closes it in releaseNfc.
            session = null;
        } catch (Exception e) {
            session = null;
            throw new SnowballNfcException(e);
        }
    }
}
